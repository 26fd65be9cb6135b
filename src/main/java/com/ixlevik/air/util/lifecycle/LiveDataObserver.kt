package com.ixlevik.air.util.lifecycle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.ixlevik.air.util2.LiveDataObserverKt

/**
 * Runs body with each value of liveData while the activity is started.
 */
fun <T, L : LiveData<T>> AppCompatActivity.observe(liveData: L, body: (T) -> Unit) =
    LiveDataObserverKt.observe(this, liveData, body)
