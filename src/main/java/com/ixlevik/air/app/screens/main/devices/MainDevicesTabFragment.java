/*
 * Base class for the device tabs that tracks whether the tab is resumed and visible to the user.
 * When the tab becomes visible while resumed, it calls onShown; when it becomes hidden or is
 * destroyed, it calls onHidden. Subclasses override these hooks together with getTabInfo, refresh
 * and onCreateView, whose base versions do nothing or return null.
 */
package com.ixlevik.air.app.screens.main.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevik.air.app.core.floor.DataState;
import com.ixlevik.air.app.screens.base.BaseFragment;
import com.ixlevik.air.app.screens.main.MainDevicesFragment;
import com.ixlevik.air.app.screens.main.NewMainActivity;

public class MainDevicesTabFragment extends BaseFragment {

    private boolean resumed;
    /**
     * Stays -1 until a subclass or caller sets an index.
     */
    private int tabIndex = -1;

    public DataState getTabInfo() {
        return null;
    }

    protected NewMainActivity getMainActivity() {
        return (NewMainActivity) getActivity();
    }

    protected MainDevicesFragment getParentMainFragment() {
        return (MainDevicesFragment) getParentFragment();
    }

    public int getTabIndex() {
        return tabIndex;
    }

    protected boolean isShowing() {
        // A tab counts as showing only when it is both visible to the user and resumed.
        return isUserVisible() && resumed;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    /**
     * Told when the tab sends a request of its own, beside its hosting screen's loads.
     */
    protected void onRequestStarted() {
    }

    public void onTabReset() {

    }

    public void refresh() {
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls onHidden on destroy, so subclass cleanup such as cancelling requests also runs
        // when the tab is torn down while visible.
        onHidden();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        isShowing();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Visibility is read back through isUserVisible. onShown runs here only if the tab is
        // already resumed, and onResume does not call it.
        if (isUserVisible()) {
            dismissSnackbar();
            if (resumed)
                onShown();
            isShowing();
        } else {
            onHidden();
        }
    }
}
