/*
 * Lists the detected device models, each with a mutable text label that starts out unset.
 */
package app.netconfig.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Device models.
 */
public enum DeviceModel {
    UNKNOWN,
    R1,
    R2;

    /**
     * Companion object.
     */
    public static final Companion Companion = new Companion(null);
    public String text;

    /**
     * Throws an uninitialized-property exception when text was never assigned, so setText must run
     * before the first getText.
     */
    public final String getText() {
        String str = text;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("text");
        }
        return str;
    }

    /**
     * Rejects null through the parameter check; each constant is a single shared instance, so a
     * label set here is seen wherever that model is used.
     */
    public final void setText(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        text = str;
    }

    /**
     * {@link DeviceModel} companion.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
