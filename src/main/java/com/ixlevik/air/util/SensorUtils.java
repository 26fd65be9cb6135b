/*
 * Helpers for sensor screens. They pick the device's time zone out of a server-supplied list,
 * build a numbered list of labelled entries, and map sensor color levels to color resources. The
 * color methods resolve a resource id first and call ContextCompat.getColor once at the end,
 * falling back to gray for null or unknown levels.
 */
package com.ixlevik.air.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.app.core.floor.LabeledCount;
import com.ixlevik.air.data.remote.models.SensorV2;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SensorUtils {
   /**
    * Returns the index of the entry matching the default zone. It returns 0 when there is no
    * default zone, when the list is null or empty, or when nothing matches.
    */
   public static int findTimezoneIndex(List<Timezone> utcList) {
      int timezoneOffset;
      int closestTOffset = 0;
      int currIndex = -1;
      java.util.TimeZone t = TimeZone.getDefault();
      if (t != null && utcList != null && !utcList.isEmpty()) {
         // Offset in hours times 100, comparable to "+08:00" read as 800
         timezoneOffset = t.getRawOffset();
         timezoneOffset /= 36000;
         String timezoneId = t.getID();
         // For an ID such as America/New_York, only the last segment is kept and its underscores
         // are removed, giving NewYork. That text is searched for in each entry's zone ID and in
         // its display name with spaces removed.
         if (timezoneId.contains("/")) {
            String[] parts = timezoneId.split("/");
            timezoneId = parts[parts.length - 1];
            timezoneId = timezoneId.replace("_", "");
         }

         for(int i = 0; i < utcList.size(); ++i) {
            // A name match ends the search at once and takes precedence over any offset match.
            if (!utcList.get(i).getZoneId().replace("_", "").contains(timezoneId) && !utcList.get(i).getDisplayName().replace(" ", "").contains(timezoneId)) {
               try {
                  // Offsets are read in hundreds: "+05:30" becomes 530. India's raw offset of
                  // 19,800,000 ms gives 550, which lies in [530, 630) and so matches.
                  int utcOffset = Integer.parseInt(utcList.get(i).getUtcOffset().replace(":", ""));
                  // Once an entry matches the offset exactly, later range matches are ignored.
                  // Until then, each new range match replaces the previous one.
                  if (currIndex == -1 || closestTOffset != timezoneOffset) {
                     if (timezoneOffset >= utcOffset && timezoneOffset < utcOffset + 100) {
                        currIndex = i;
                        closestTOffset = utcOffset;
                     }
                  }
               } catch (Exception e) {
                  // An offset that isn't a number only skips that entry.
                  Logger.e(e);
               }
            } else {
               currIndex = i;
               break;
            }
         }

         if (currIndex != -1) {
            return currIndex;
         }
      }

      return 0;
   }

   public static List<LabeledCount> getUtcOffsetList() {
      List<LabeledCount> utcList = new ArrayList<>();

      // Yields 105 entries with counts from -5 to 99. Negatives are labelled "B" plus the
      // magnitude (e.g. -3 gives B3), zero gets G, and positives get their own number.
      for(int i = -5; i <= 99; ++i) {
         String label;
         if (i < 0) {
            label = "B" + Math.abs(i);
         } else if (i == 0) {
            label = "G";
         } else {
            label = String.valueOf(i);
         }

         LabeledCount labeledCount = new LabeledCount(label, i);
         utcList.add(labeledCount);
      }

      return utcList;
   }

   public static int getSensorColor(Context mContext, Sensor.Color colorCode) {
      int color;
      if (colorCode != null) {
         switch(colorCode) {
         case GREEN:
            color = R.color.sensorGreen;
            break;
         case YELLOW:
            color = R.color.sensorYellow;
            break;
         case RED:
            color = R.color.sensorRed;
            break;
         default:
            color = R.color.sensorGray;
         }
      } else {
         color = R.color.sensorGray;
      }

      return ContextCompat.getColor(mContext, color);
   }

   public static int getSensorColorByName(Context mContext, String colorCode) {
      int color;
      // Unlike the enum versions, any non-empty name other than green or yellow maps to red. Only
      // a null or empty name gives gray.
      if (colorCode != null && !colorCode.isEmpty()) {
         if (colorCode.equalsIgnoreCase("green")) {
            color = R.color.sensorGreen;
         } else if (colorCode.equalsIgnoreCase("yellow")) {
            color = R.color.sensorYellow;
         } else {
            color = R.color.sensorRed;
         }
      } else {
         color = R.color.sensorGray;
      }

      return ContextCompat.getColor(mContext, color);
   }

   public static int getSensorTextColor(Context mContext, Sensor.Color colorCode) {
      int color;
      if (colorCode != null) {
         switch(colorCode) {
         case GREEN:
            color = R.color.sensorGreenText;
            break;
         case YELLOW:
            color = R.color.sensorYellowText;
            break;
         case RED:
            color = R.color.sensorRedText;
            break;
         default:
            color = R.color.sensorGrayText;
         }
      } else {
         color = R.color.sensorGrayText;
      }

      return ContextCompat.getColor(mContext, color);
   }

   /**
    * Same mapping as getSensorTextColor, applied to the SensorV2 color enum.
    */
   public static int getSensorV2TextColor(Context mContext, SensorV2.Color colorCode) {
      int color;
      if (colorCode != null) {
         switch(colorCode) {
         case RED:
            color = R.color.sensorRedText;
            break;
         case YELLOW:
            color = R.color.sensorYellowText;
            break;
         case GREEN:
            color = R.color.sensorGreenText;
            break;
         default:
            color = R.color.sensorGrayText;
         }
      } else {
         color = R.color.sensorGrayText;
      }

      return ContextCompat.getColor(mContext, color);
   }
}
