/*
 * Discards every Boolean it is handed; onChanged has no effect.
 */
package com.ixlevik.air.ui.main.devices

import androidx.lifecycle.Observer

internal object FlagObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        // no-op
    }
}
