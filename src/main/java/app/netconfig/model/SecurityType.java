/*
 * Converts Wi-Fi security types between enum constants, display names and the single-digit codes
 * in device network lists. The static helpers getIntValue and parseString pass through to the
 * Companion, which holds the actual conversions. NetworkListTask calls parseString on the first
 * character of each network-list entry.
 */
package app.netconfig.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Security type.
 */
public enum SecurityType {

    OPEN("OPEN"),
    WPA1("WPA1"),
    WEP("WEP"),
    WPA2("WPA/WPA2"),
    UNKNOWN("UNKNOWN");

    /**
     * Companion object.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Display name, which can be changed at runtime; enum constants are shared, so a change
     * applies everywhere the constant is used.
     */
    private String typeName;

    SecurityType(String str) {
        this.typeName = str;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    public final void setTypeName(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.typeName = str;
    }

    public static final int getIntValue(SecurityType securityType) {
        return Companion.toIntValue(securityType);
    }

    public static final SecurityType parseString(String str) {
        return Companion.fromString(str);
    }

    /**
     * SecurityType companion.
     */
    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Null and OPEN both give 0, through the default branch or the skipped switch; WEP, WPA1,
         * WPA2 and UNKNOWN give 1 to 4 in that order.
         */
        public final int toIntValue(SecurityType securityType) {
            if (securityType != null) {
                switch (securityType) {
                    case WEP:
                        return 1;
                    case WPA1:
                        return 2;
                    case WPA2:
                        return 3;
                    case UNKNOWN:
                        return 4;
                    default:
                        break;
                }
            }
            return 0;
        }

        /**
         * Maps "0" to OPEN, "1" to WEP, "2" to WPA1 and "3" to WPA2; any other string, such as
         * "9", gives UNKNOWN. As a result, toIntValue(fromString(s)) returns s as a number for "0"
         * through "4".
         */
        public final SecurityType fromString(String str) {
            // A null string throws here, before any comparison.
            Intrinsics.checkNotNullParameter(str, "value");
            SecurityType securityType = UNKNOWN;
            if (Intrinsics.areEqual(str, "0")) {
                securityType = OPEN;
            } else if (Intrinsics.areEqual(str, "1")) {
                securityType = WEP;
            } else if (Intrinsics.areEqual(str, "2")) {
                securityType = WPA1;
            } else if (Intrinsics.areEqual(str, "3")) {
                securityType = WPA2;
            }
            return securityType;
        }
    }
}
