/*
 * Observer for nullable Boolean LiveData that ignores every value, null included.
 */
package com.ixlevik.air.ui.main

import androidx.lifecycle.Observer

internal object NoopBooleanObserver : Observer<Boolean?> {
    override fun onChanged(it: Boolean?) {}
}
