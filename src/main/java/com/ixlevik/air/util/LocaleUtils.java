/*
 * Reads and switches the display language. The readers take either the first locale of the
 * context's current configuration or the "language" entry of the default SharedPreferences.
 * setLocale changes the JVM default locale and the given context's resources in place.
 * createLocalizedContext only builds a separate configuration context, and applyLocale does both,
 * in that order.
 */
package com.ixlevik.air.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

/**
 * The app's display language: the one saved with the user, the one the resources use now, and
 * switching between them.
 */
public class LocaleUtils {

   /**
    * The language code the resources of the context use now, e.g. "en".
    */
   public static String getLanguage(Context context) {
      return currentLocale(context).getLanguage();
   }

   /**
    * The language tag of the locale the resources of the context use now, e.g. "en-US"; null
    * without a context.
    */
   public static String getLocale(Context context) {
      return context != null ? currentLocale(context).toLanguageTag() : null;
   }

   /**
    * The language code saved with the signed-in user (SessionStore keeps it under "language"), or
    * null when none is saved.
    */
   public static String getSavedLanguage(Context context) {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
      return sp.getString("language", null);
   }

   /**
    * Makes the language tag the app's locale: the default locale and the resources of the given
    * (application) context switch to it.
    */
   public static void setLocale(Context context, String languageTag) {
      // Locale.forLanguageTag takes a full tag such as "en-US" as well as a bare code such as
      // "en", the form getLanguage returns.
      Locale locale = Locale.forLanguageTag(languageTag);
      Locale.setDefault(locale);
      Resources resources = context.getResources();
      // The copy is edited and passed to updateConfiguration, so the object getConfiguration
      // returned is not changed along the way.
      Configuration config = new Configuration(resources.getConfiguration());
      config.setLocale(locale);
      resources.updateConfiguration(config, resources.getDisplayMetrics());
   }

   /**
    * Same as setLocale, and returns a context whose resources read in that language.
    */
   public static Context applyLocale(Context context, String languageTag) {
      setLocale(context, languageTag);
      return createLocalizedContext(context, languageTag);
   }

   /**
    * A context whose resources read in the given language, leaving the app's locale as it is.
    */
   public static Context createLocalizedContext(Context context, String languageTag) {
      Configuration config = new Configuration(context.getResources().getConfiguration());
      config.setLocale(Locale.forLanguageTag(languageTag));
      return context.createConfigurationContext(config);
   }

   private static Locale currentLocale(Context context) {
      // ConfigurationCompat reads the locale list on every API level; index 0 is the first,
      // preferred locale of the configuration.
      return ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
   }
}
