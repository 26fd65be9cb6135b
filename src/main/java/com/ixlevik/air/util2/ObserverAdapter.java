/*
 * Adapts a Function1 to LiveData's Observer by forwarding each changed value to it.
 */
package com.ixlevik.air.util2;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

final class ObserverAdapter implements Observer {
    private final Function1 callback;

    ObserverAdapter(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object value) {
        // The callback must return a non-null value, such as Unit; a null return throws here.
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(value), "invoke(...)");
    }
}
