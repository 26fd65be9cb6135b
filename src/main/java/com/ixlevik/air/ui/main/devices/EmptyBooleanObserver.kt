/*
 * Observer of Boolean values that does nothing with any value received.
 */
package com.ixlevik.air.ui.main.devices

import androidx.lifecycle.Observer

internal object EmptyBooleanObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        // no-op
    }
}
