/*
 * Registers a Kotlin Function1 as a LiveData observer tied to the activity's lifecycle, wrapping
 * it in ObserverAdapter so that each new value is passed to the function.
 */
package com.ixlevik.air.util2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataObserverKt {
    public static final <T, L extends LiveData<T>> void observe(AppCompatActivity activity, L liveData, Function1<? super T, Unit> body) {
        Intrinsics.checkNotNullParameter(activity, "$this$observe");
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        Intrinsics.checkNotNullParameter(body, "body");
        liveData.observe(activity, new ObserverAdapter(body));
    }
}
