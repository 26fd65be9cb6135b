/*
 * Observer that prints each LatestDataV2 value, null included, to standard output.
 */
package com.ixlevik.air.ui.main

import androidx.lifecycle.Observer

import com.ixlevik.air.data.remote.models.LatestDataV2

internal object LatestDataLogObserver : Observer<LatestDataV2?> {
    override fun onChanged(it: LatestDataV2?) {
        print("latest data " + it)
    }
}
