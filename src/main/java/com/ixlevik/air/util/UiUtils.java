/*
 * Small Android UI helpers for HTML snippets, unit conversion, system bar and action bar heights,
 * drawable tinting and the soft keyboard. The string helpers wrap text in tags and are meant to be
 * combined and passed to fromHtml. Each method stands alone, and none of them keeps shared state.
 */
package com.ixlevik.air.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.transmit.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class UiUtils {
   public static String bold(String text) {
      // Text is inserted without escaping, so any markup already in it is kept when the result
      // goes through fromHtml.
      return "<b>" + text + "</b>";
   }

   public static String capitalize(String value) {
      // Only the first character is upper-cased and the rest is kept as is. Null and empty strings
      // come back unchanged.
      return value != null && !value.isEmpty() ? (value.length() == 1 ? value.toUpperCase() : value.substring(0, 1).toUpperCase() + value.substring(1)) : value;
   }

   public static String toHexColor(int color) {
      // Masking to the low 24 bits drops alpha, so 0xFF00FF00 becomes "#00FF00".
      return String.format("#%06X", color & 16777215);
   }

   public static String colorText(String text, int textColor) {
      return "<font color=\"" + toHexColor(textColor) + "\">" + text + "</font>";
   }

   public static float dpToPx(Context context, float dpValue) {
      float density = context.getResources().getDisplayMetrics().densityDpi;
      // densityDpi over 160 is the scale factor. At 480 dpi, 10 dp gives 30 px, and the result is
      // rounded to a whole pixel.
      return (float)Math.round(dpValue * (density / 160.0F));
   }

   public static String formatFloat(float f) {
      int i = (int)f;
      // Whole values print without decimals (3.0 gives "3") and others with one decimal (3.14
      // gives "3.1"). Locale.ENGLISH keeps the dot as the separator.
      return f == (float)i ? String.valueOf(i) : String.format(Locale.ENGLISH, "%.1f", f);
   }

   public static int getActionBarHeight(WeakReference<Activity> mActivity) {
      // Returns 0 once the activity behind the weak reference has been collected.
      Activity activity = mActivity.get();
      int actionBarHeight = 0;
      if (activity != null) {
         int[] attrs = new int[]{android.R.attr.actionBarSize};
         TypedArray arr = activity.getTheme().obtainStyledAttributes(attrs);
         actionBarHeight = (int)arr.getDimension(0, 0.0F);
         // Recycling returns the TypedArray to the framework after the dimension has been read.
         arr.recycle();
      }

      return actionBarHeight;
   }

   public static String getAndroidId(Context mContext) {
      return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   public static int getNavigationBarHeight(Context ctx) {
      if (ctx != null) {
         // Looks up the platform's dimension by name. A null context or a missing resource gives
         // 0.
         int resourceId = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
         if (resourceId > 0) {
            return ctx.getResources().getDimensionPixelSize(resourceId);
         }
      }

      return 0;
   }

   public static int getStatusBarHeight(Context ctx) {
      if (ctx != null) {
         int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
         if (resourceId > 0) {
            return ctx.getResources().getDimensionPixelSize(resourceId);
         }
      }

      return 0;
   }

   public static void setTextSizeRes(TextView tv, int resId) {
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getContext().getResources().getDimension(resId));
   }

   public static float spToPx(Context context, float spValue) {
      float density = context.getResources().getDisplayMetrics().scaledDensity;
      // Unlike dpToPx, this uses the font-scaled density and is not rounded.
      return spValue * density;
   }

   public static Spanned fromHtml(String source) {
      // The compact mode is used from Android N on; older versions use the single-argument
      // overload.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(source);
   }

   public static Drawable tintDrawable(Drawable drawable, int color) {
      if (drawable != null) {
         // Mutating the wrapper keeps the tint from reaching other drawables that share the same
         // constant state.
         Drawable wrapDrawable = DrawableCompat.wrap(drawable).mutate();
         DrawableCompat.setTint(wrapDrawable, color);
         wrapDrawable.invalidateSelf();
         return wrapDrawable;
      } else {
         return null;
      }
   }

   /**
    * Returns whether the input method accepted the request. Any exception, such as one from a null
    * view, is logged and reported as false.
    */
   public static boolean toggleKeyboard(Context ctx, boolean toShow, View v) {
      boolean success = false;

      try {
         if (toShow) {
            success = ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
         } else {
            success = ((InputMethodManager)ctx.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
         }
      } catch (Exception e) {
         Logger.e(e);
      }

      return success;
   }

   public static String underline(String text) {
      return "<u>" + text + "</u>";
   }
}
