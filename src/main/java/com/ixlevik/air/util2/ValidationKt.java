/*
 * Accepts an email only if it is non-empty and the whole string matches Android's
 * Patterns.EMAIL_ADDRESS; a null argument throws first.
 */
package com.ixlevik.air.util2;

import android.text.TextUtils;
import android.util.Patterns;

import kotlin.jvm.internal.Intrinsics;

public final class ValidationKt {
    public static final boolean isValidEmail(String email) {
        Intrinsics.checkNotNullParameter(email, "$this$isValidEmail");
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
