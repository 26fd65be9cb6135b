/*
 * Checks how SensorUtils turns a reading's level colour into colour ints. Expectations resolve
 * resources through ContextCompat on the same Robolectric context, so only the chosen resource is
 * under test. Colour names, Sensor.Color and SensorV2.Color each map either to a bar colour or to
 * a separate text colour.
 */
package com.ixlevik.air.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.data.remote.models.SensorV2;
import com.uhooair.biz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensorUtilsTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * Resolves a resource id to the same colour int the helper returns, so assertEquals compares
     * like with like.
     */
    private int color(int res) {
        return ContextCompat.getColor(context, res);
    }

    @Test
    public void theLevelColourOfAReadingPicksItsBarAndTextColours() {
        assertEquals(color(R.color.sensorGreen), SensorUtils.getSensorColorByName(context, "green"));
        // Matching ignores case: "Yellow" picks the same colour as a lowercase name would.
        assertEquals(color(R.color.sensorYellow), SensorUtils.getSensorColorByName(context, "Yellow"));
        assertEquals(color(R.color.sensorRed), SensorUtils.getSensorColorByName(context, "red"));
        // An empty name falls back to gray instead of failing.
        assertEquals(color(R.color.sensorGray), SensorUtils.getSensorColorByName(context, ""));

        assertEquals(color(R.color.sensorYellow), SensorUtils.getSensorColor(context, Sensor.parseColor("yellow")));
        // A null Sensor.Color gives the gray bar colour. A null SensorV2.Color further down gives
        // the gray text colour.
        assertEquals(color(R.color.sensorGray), SensorUtils.getSensorColor(context, null));
        // Text colours come from their own resources, distinct from the bar colour of the same
        // level.
        assertEquals(color(R.color.sensorRedText), SensorUtils.getSensorTextColor(context, Sensor.Color.RED));
        assertEquals(color(R.color.sensorGreenText), SensorUtils.getSensorV2TextColor(context, SensorV2.Color.GREEN));
        assertEquals(color(R.color.sensorGrayText), SensorUtils.getSensorV2TextColor(context, null));
    }
}
