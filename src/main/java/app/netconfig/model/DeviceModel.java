package app.netconfig.model;

import h.u.c.DefaultConstructorMarker;
import h.u.c.Intrinsics;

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

    public final String getText() {
        String str = text;
        if (str == null) {
            Intrinsics.q("text");
        }
        return str;
    }

    public final void setText(String str) {
        Intrinsics.e(str, "<set-?>");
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
