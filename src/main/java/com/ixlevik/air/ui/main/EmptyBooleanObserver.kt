/*
 * Observer for Boolean LiveData that ignores every value it receives.
 */
package com.ixlevik.air.ui.main

import androidx.lifecycle.Observer

internal object EmptyBooleanObserver : Observer<Boolean> {
    override fun onChanged(it: Boolean) {}
}
