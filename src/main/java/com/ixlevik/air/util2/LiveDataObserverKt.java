package com.ixlevik.air.util2;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class LiveDataObserverKt {
    public static final <T, L extends LiveData<T>> void observe(AppCompatActivity $this$observe, L liveData, Function1<? super T, Unit> body) {
        Intrinsics.checkNotNullParameter($this$observe, "$this$observe");
        Intrinsics.checkNotNullParameter(liveData, "liveData");
        Intrinsics.checkNotNullParameter(body, "body");
        // Bound to the activity's lifecycle, so body runs only while the activity is at least
        // started, and LiveData removes the observer on destroy.
        liveData.observe($this$observe, (Observer)(new ObserverAdapter(body)));
    }
}
