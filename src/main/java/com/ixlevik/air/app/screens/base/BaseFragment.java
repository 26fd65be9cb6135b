package com.ixlevik.air.app.screens.base;

import androidx.fragment.app.Fragment;

import com.ixlevik.air.app.core.UhooApp;

/**
 * Base of the app's fragments. It reaches the application and the hosting BaseActivity, whose
 * connectivity check and snackbar it shares.
 */
public class BaseFragment extends Fragment {

    public UhooApp getUhooApp() {
        return (UhooApp) requireActivity().getApplication();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public boolean isConnected() {
        BaseActivity activity = getBaseActivity();
        return activity != null && activity.isConnected();
    }

    /**
     * True while the pager shows this fragment as its current page.
     */
    public boolean isUserVisible() {
        return getUserVisibleHint();
    }

    public void dismissSnackbar() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissSnackbar();
        }
    }
}
