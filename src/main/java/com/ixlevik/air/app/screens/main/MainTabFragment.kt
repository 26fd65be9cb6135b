package com.ixlevik.air.app.screens.main

import android.os.Bundle
import android.view.View
import com.ixlevik.air.app.screens.base.BaseFragment
import com.ixlevik.air.app.wifi.NetworkStateLiveData

/**
 * A tab of NewMainActivity. The host lists it by titleRes and iconRes. While the tab is shown
 * and resumed, dispatchVisible hands on to onVisibleLoad; otherwise to onHidden.
 */
abstract class MainTabFragment : BaseFragment() {

    abstract val titleRes: Int
    abstract val iconRes: Int

    /** The last state the observer reported; null until the first report. */
    private var lastConnected: Boolean? = null

    val mainActivity: NewMainActivity
        get() = activity as NewMainActivity

    /** Loads what the tab still lacks; called each time the tab is found showing. */
    protected open fun onVisibleLoad() {}

    /** Redraws the tab from what is already held, when it comes into view. */
    protected open fun onVisibleRefresh() {}

    open fun onHidden() {}

    /**
     * Back online, the no-internet snackbar is taken down. Tabs override this to load again.
     */
    open fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            dismissSnackbar()
        }
    }

    fun dispatchVisible() {
        if (isUserVisible && isResumed) {
            onVisibleLoad()
        } else {
            onHidden()
        }
    }

    fun showSnackbar(code: Int, anchor: View, listener: NetworkStateLiveData.TimeoutListener?) {
        baseActivity?.showSnackbar(code, anchor, listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The first report only records the state; each later change reaches onConnectivityChanged.
        NetworkStateLiveData(requireContext().applicationContext).observe(this) { connected ->
            val changed = lastConnected != null && lastConnected != connected
            lastConnected = connected
            if (changed) {
                onConnectivityChanged(connected)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && isResumed) {
            onVisibleRefresh()
        }
        dispatchVisible()
    }

    override fun onResume() {
        super.onResume()
        if (isUserVisible) {
            onVisibleRefresh()
        }
        dispatchVisible()
    }

    override fun onPause() {
        super.onPause()
        onHidden()
    }
}
