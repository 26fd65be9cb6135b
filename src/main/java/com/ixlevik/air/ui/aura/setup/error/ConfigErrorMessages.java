/*
 * Turns an Aura device's setup outcome into an error string from the app's resources. The
 * companion's single method checks the setup status first and only then the config result error.
 * Because of that order, the Wi-Fi-unavailable status always wins over whatever error code the
 * device also holds.
 */
package com.ixlevik.air.ui.aura.setup.error;

import android.content.Context;

import com.ixlevik.air.data.remote.models.AuraDevice;
import com.uhooair.biz.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigErrorMessages {
  public static final ConfigErrorMessages.Companion Companion = new Companion((DefaultConstructorMarker)null);

  public static final class Companion {
    private Companion() {
    }

    /**
     * Any config error other than the four listed cases falls to the generic message. A null
     * config error makes the switch throw a NullPointerException, since a Java switch on an enum
     * reads its ordinal.
     */
    public final String getErrorMessage(Context context, AuraDevice auraDevice) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(auraDevice, "auraDevice");
      String message;
      if (auraDevice.getSetupStatus() == AuraDevice.SetupStatus.WITH_ERROR_WIFI_UNAVAILABLE) {
        message = context.getString(R.string.aura_error_wifi_unavailable);
        Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.stri…a_error_wifi_unavailable)");
      } else {
        switch (auraDevice.getConfigResultError()) {
          case UHOO_INVALID:
            message = context.getString(R.string.aura_error_invalid_device_version);
            break;
          case WRONG_WIFI_PASSWORD:
            message = context.getString(R.string.aura_error_wrong_wifi_pw);
            break;
          case WIFI_OUT_OF_REACH:
            message = context.getString(R.string.aura_error_out_of_reach);
            break;
          case RESTART_WIFI_ROUTER:
            message = context.getString(R.string.aura_error_restart_wifi_router);
            break;
          default:
            message = context.getString(R.string.aura_error_others);
        }

        Intrinsics.checkNotNullExpressionValue(message, "when (auraDevice.configR…others)\n                }");
      }

      return message;
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
