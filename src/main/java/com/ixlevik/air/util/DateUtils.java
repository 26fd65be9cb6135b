/*
 * Parses and formats Calendar values, choosing between an explicit pattern and the device's own
 * date formats depending on the app language from LocaleUtils. Parsing funnels into
 * parseDateWithLocale, and formatting into SimpleDateFormat or Android's DateFormat. Except
 * getCalendarInTimezone and isToday, every method catches errors and returns null instead of
 * throwing.
 */
package com.ixlevik.air.util;

import android.content.Context;
import android.text.format.DateFormat;

import app.transmit.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
   public static Calendar parseDate(Context context, String strDate, String pattern) {
      return parseDateLocalized(context, strDate, pattern, false);
   }

   /**
    * With English, the caller's pattern is applied in Locale.ENGLISH. Otherwise forcePattern keeps
    * the pattern in the default locale, and without it the pattern is ignored in favour of the
    * system long date format. Any failure returns null.
    */
   public static Calendar parseDateLocalized(Context context, String strDate, String pattern, boolean forcePattern) {
      try {
         if (LocaleUtils.getLanguage(context).equalsIgnoreCase("en")) {
            return parseDateEnglish(strDate, pattern);
         } else {
            if (forcePattern) {
               return parseDateWithLocale(strDate, pattern, (Locale)null);
            } else {
               Date date = DateFormat.getLongDateFormat(context).parse(strDate);
               Calendar cal = Calendar.getInstance();
               cal.setTime(date);
               return cal;
            }
         }
      } catch (Exception e) {
         return null;
      }
   }

   public static Calendar parseDateEnglish(String strDate, String pattern) {
      return parseDateWithLocale(strDate, pattern, Locale.ENGLISH);
   }

   public static Calendar parseDateWithLocale(String strDate, String pattern, Locale locale) {
      try {
         Date date;
         if (locale != null) {
            date = (new SimpleDateFormat(pattern, locale)).parse(strDate);
         } else {
            date = (new SimpleDateFormat(pattern)).parse(strDate);
         }

         Calendar cal = Calendar.getInstance();
         cal.setTime(date);
         return cal;
      } catch (Exception e) {
         // The error is logged here because callers only ever see null.
         Logger.e(e);
         return null;
      }
   }

   public static String formatDate(Calendar cal) {
      return formatDateWithPattern(cal, "MM/dd/yyyy");
   }

   public static String formatDateTime(Calendar cal) {
      return formatDateWithPattern(cal, "yyyy-MM-dd HH:mm:ss");
   }

   public static String formatDateLocalized(Context context, Calendar cal, String pattern) {
      return formatDateWithFallback(context, cal, pattern, false);
   }

   /**
    * Mirrors the parse path: the pattern is used only for English or when useFallback is true, and
    * then in the default locale.
    */
   public static String formatDateWithFallback(Context context, Calendar cal, String pattern, boolean useFallback) {
      try {
         if (!useFallback && !LocaleUtils.getLanguage(context).equalsIgnoreCase("en")) {
            return DateFormat.getLongDateFormat(context).format(cal.getTime());
         }

         return new SimpleDateFormat(pattern).format(cal.getTime());
      } catch (Exception e) {
         return null;
      }
   }

   public static String formatDateWithPattern(Calendar cal, String pattern) {
      try {
         return new SimpleDateFormat(pattern, Locale.ENGLISH).format(cal.getTime());
      } catch (Exception e) {
         return null;
      }
   }

   public static String formatTime(Context context, Calendar cal, String backupPattern) {
      try {
         // The system time format follows the device's 12/24-hour setting. If formatting throws,
         // the backup pattern goes through formatDateLocalized.
         return DateFormat.getTimeFormat(context).format(cal.getTime());
      } catch (Exception e) {
         return formatDateLocalized(context, cal, backupPattern);
      }
   }

   // Shifts the epoch seconds to the wall-clock time of the given zone, read back in the default zone
   public static Calendar getCalendarInTimezone(Long timestamp, String timezoneId) {
      // Example: timestamp 0 with Asia/Tokyo formats as 1970-01-01 09:00:00. Parsing that text
      // back in the default zone gives a Date that reads 09:00 locally. If parsing fails, the
      // unshifted instant is returned.
      Date date = new Date(timestamp * 1000L);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      sdf.setTimeZone(TimeZone.getTimeZone(timezoneId));
      String text = sdf.format(date);

      try {
         sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
         date = sdf.parse(text);
      } catch (Exception e) {
         e.printStackTrace();
      }

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      return calendar;
   }

   public static boolean isToday(Calendar cal) {
      if (cal != null) {
         String date = formatDateWithPattern(cal, "MM/dd/yyyy");
         String now = formatDateWithPattern(Calendar.getInstance(), "MM/dd/yyyy");
         // Comparing formatted day strings ignores the time of day and works in the default time
         // zone.
         return date.equalsIgnoreCase(now);
      } else {
         return false;
      }
   }
}
