/*
 * Explains a device's virus index on one screen: the score's place on a colour bar, what each
 * level means, and how five sensor readings compare with their optimum ranges, plus suggestions
 * for any out of range. onCreate reads a device and a sensor reading from the launching intent;
 * only if both are present does it run setupToolbar and then setupViews, which calls
 * bindCurrentIndex, bindLevelRanges and bindSensors in that order. All three binders read the
 * device and sensorData fields assigned in onCreate. Many views and strings are found by names
 * built at runtime from level names and sensor codes, so resources must follow those patterns.
 */
package com.ixlevik.air.app.screens.main.index;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ixlevik.air.api.model.Device;
import com.ixlevik.air.api.model.NewSensorDeviceData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.VirusIndex;
import com.ixlevik.air.app.screens.base.BaseActivity;
import com.ixlevik.air.app.widget.VirusIndexRange;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.List;

public class IndexVirusInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fixed order of the sensors shown. Each code must have a matching view_sensor_<code> id and a
     * range_ideal_<code>_desc string. When every reading is in range, this order is also the order
     * of the optimal-range list.
     */
    private static final Sensor.Type[] sensorTypes = {
            Sensor.Type.TEMP,
            Sensor.Type.HUMIDITY,
            Sensor.Type.DUST,
            Sensor.Type.CO2,
            Sensor.Type.NO2,
    };

    /**
     * Assigned only in onCreate from the intent extras; the binders run only after both are
     * non-null.
     */
    private Device device;
    private NewSensorDeviceData sensorData;

    /**
     * Maps the score to a level with VirusIndex.Level.get, then fills two bars and a score card.
     * One bar shows every level coloured with a marker at the score. The other highlights only the
     * current level.
     */
    private void bindCurrentIndex() {
        VirusIndex.Level currentLevel = VirusIndex.Level.get(sensorData.getVirusScore());

        // One Range per level in enum order, each with its own colour, so the bar covers every
        // band from each level's min to max.
        VirusIndexRange.Range[] currentAllRangesData = new VirusIndexRange.Range[VirusIndex.Level.values().length];
        for (int i = 0; i < VirusIndex.Level.values().length; i++) {
            VirusIndex.Level level = VirusIndex.Level.values()[i];
            currentAllRangesData[i] = new VirusIndexRange.Range(level.min, level.max, ContextCompat.getColor(getApplicationContext(), level.colorRes));
        }
        VirusIndexRange rangeIndexAllCurrent = findViewById(R.id.range_index_all_current);
        rangeIndexAllCurrent.setRanges(sensorData.getVirusScore(), currentAllRangesData);

        View viewIndexCurrent = findViewById(R.id.view_index_current);
        // The included index card is reused here as a static display, so its click handling is
        // turned off and its label icon is removed.
        viewIndexCurrent.findViewById(R.id.view_virus_index).setClickable(false);
        ((TextView) viewIndexCurrent.findViewById(R.id.lbl_virus_index)).setText(R.string.virus_current_label);
        ((TextView) viewIndexCurrent.findViewById(R.id.lbl_virus_index)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        ((TextView) viewIndexCurrent.findViewById(R.id.txt_virus_score)).setText(String.valueOf(sensorData.getVirusScore()));
        ((TextView) viewIndexCurrent.findViewById(R.id.txt_virus_max)).setText("/10");
        ((TextView) viewIndexCurrent.findViewById(R.id.txt_virus_level)).setText(getString(currentLevel.nameLabelRes).toUpperCase());
        ((TextView) viewIndexCurrent.findViewById(R.id.txt_virus_score)).setTextColor(ContextCompat.getColor(getApplicationContext(), currentLevel.textColorRes));
        ((TextView) viewIndexCurrent.findViewById(R.id.txt_virus_max)).setTextColor(ContextCompat.getColor(getApplicationContext(), currentLevel.textColorRes));
        // SRC_ATOP keeps the badge drawable's shape and alpha but replaces its colour with the
        // level colour.
        viewIndexCurrent.findViewById(R.id.txt_virus_level).getBackground().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(getApplicationContext(), currentLevel.colorRes),
                PorterDuff.Mode.SRC_ATOP
        ));

        // Only the range equal to currentLevel is flagged and coloured. The others get colour 0,
        // which is a fully transparent ARGB int, so they show no fill.
        VirusIndexRange.Range[] currentLevelRangesData = new VirusIndexRange.Range[VirusIndex.Level.values().length];
        for (int i = 0; i < VirusIndex.Level.values().length; i++) {
            VirusIndex.Level level = VirusIndex.Level.values()[i];
            currentLevelRangesData[i] = new VirusIndexRange.Range(
                    currentLevel == level, level.min, level.max,
                    currentLevel == level ? ContextCompat.getColor(getApplicationContext(), level.colorRes) : 0);
        }
        VirusIndexRange rangeIndexCurrent = findViewById(R.id.range_index_current);
        // Passes -1 rather than the score that the full bar above receives.
        rangeIndexCurrent.setRanges(-1, currentLevelRangesData);
        ((TextView) findViewById(R.id.txt_index_current)).setText(UiUtils.capitalize(getString(currentLevel.nameLabelRes).toLowerCase()));
        ((TextView) findViewById(R.id.txt_index_current_desc)).setText(getResources().getIdentifier(
                "virus_" + currentLevel.name().toLowerCase() + "_desc",
                "string", getPackageName()
        ));
    }

    /**
     * Builds the same one-highlight bar for every level and places each bar in the view whose id
     * is range_index_<level>, for example range_index_severe. Each bar gets a new array with one
     * Range per level.
     */
    private void bindLevelRanges() {
        for (VirusIndex.Level level : VirusIndex.Level.values()) {
            VirusIndexRange.Range[] currentLevelRangesData = new VirusIndexRange.Range[VirusIndex.Level.values().length];
            for (int i = 0; i < VirusIndex.Level.values().length; i++) {
                VirusIndex.Level ll = VirusIndex.Level.values()[i];
                currentLevelRangesData[i] = new VirusIndexRange.Range(level == ll, ll.min, ll.max, level == ll ? ContextCompat.getColor(getApplicationContext(), ll.colorRes) : 0);
            }
            VirusIndexRange rangeLevel = findViewById(getResources().getIdentifier(
                    "range_index_" + level.name().toLowerCase(),
                    "id", getPackageName()));
            rangeLevel.setRanges(-1, currentLevelRangesData);
        }
    }

    /**
     * Works in two passes. The first labels each sensor row with its optimum range and collects
     * out-of-range sensors and suggestion strings. The second fills the optimal-content list
     * either with those sensors in red or, if none were out of range, with all sensors in green.
     */
    private void bindSensors() {

        // The user settings choose the threshold set (through getValueFor) and supply the units
        // and value formatting.
        NewUserSettings settings = getUhooApp().getSessionStore().getUserSettings();
        // Range check logic
        List<Sensor.Type> abnormalSensors = new ArrayList<>();
        // Holds string resource ids, appended in sensorTypes order and shown in that order.
        List<Integer> suggestions = new ArrayList<>();

        for (Sensor.Type type : sensorTypes) {
            View v = findViewById(getResources().getIdentifier(
                    "view_sensor_" + type.getCode(), "id", getPackageName()));
            ((ImageView) v.findViewById(R.id.ic_sensor)).setImageResource(type.getMediumIconRes(getApplicationContext()));

            String desc = getString(getResources().getIdentifier(
                    "range_ideal_" + type.getCode() + "_desc",
                    "string", getPackageName()));

            // A factor with min -1 has only an upper bound. It is written as "less than max".
            // Otherwise it is written as "from min to max", with the unit text added directly to
            // each number.
            VirusIndex.SensorFactor factor = VirusIndex.SensorFactor.get(type, settings.getValueFor(type));
            String virusRange = factor.min == -1 ? getString(R.string.optimum_range_less_than, factor.max + settings.getUnit(type)) :
                    getString(R.string.optimum_range_from_to, factor.min + settings.getUnit(type),
                            factor.max + settings.getUnit(type));
            ((TextView) v.findViewById(R.id.txt_sensor)).setText(getString(type.getFullNameRes(getApplicationContext())) + " - " + virusRange);
            ((TextView) v.findViewById(R.id.txt_description)).setText(desc);

            ((TextView) findViewById(R.id.txt_device)).setText(device.getDeviceName().toUpperCase());

            // A reading is abnormal if it is at or above factor.max. Only TEMP and HUMIDITY also
            // check for readings below factor.min. Because of the else-if, each sensor is added at
            // most once. For example, if the max is 27 and the reading is exactly 27, the reading
            // counts as above.
            switch (type) {
                case TEMP:
                    if (sensorData.getData().getTemp().getValue() >= factor.max) {
                        abnormalSensors.add(Sensor.Type.TEMP);
                        suggestions.add(R.string.action_temp_above_desc);
                    } else if (sensorData.getData().getTemp().getValue() < factor.min) {
                        abnormalSensors.add(Sensor.Type.TEMP);
                        suggestions.add(R.string.action_temp_below_desc);
                    }
                    break;
                // Each abnormal humidity reading adds two suggestions. Dust adds three, CO2 and
                // NO2 add two each, and temperature adds one.
                case HUMIDITY:
                    if (sensorData.getData().getHumidity().getValue() >= factor.max) {
                        abnormalSensors.add(Sensor.Type.HUMIDITY);
                        suggestions.add(R.string.action_humidity_above_desc1);
                        suggestions.add(R.string.action_humidity_above_desc2);
                    } else if (sensorData.getData().getHumidity().getValue() < factor.min) {
                        abnormalSensors.add(Sensor.Type.HUMIDITY);
                        suggestions.add(R.string.action_humidity_below_desc1);
                        suggestions.add(R.string.action_humidity_below_desc2);
                    }
                    break;
                // Dust, CO2 and NO2 have no lower-bound check, so a low reading never counts as
                // abnormal.
                case DUST:
                    if (sensorData.getData().getDust().getValue() >= factor.max) {
                        abnormalSensors.add(Sensor.Type.DUST);
                        suggestions.add(R.string.action_dust_above_desc1);
                        suggestions.add(R.string.action_dust_above_desc2);
                        suggestions.add(R.string.action_dust_above_desc3);
                    }
                    break;
                case CO2:
                    if (sensorData.getData().getCo2().getValue() >= factor.max) {
                        abnormalSensors.add(Sensor.Type.CO2);
                        suggestions.add(R.string.action_co2_above_desc1);
                        suggestions.add(R.string.action_co2_above_desc2);
                    }
                    break;
                case NO2:
                    if (sensorData.getData().getNo2().getValue() >= factor.max) {
                        abnormalSensors.add(Sensor.Type.NO2);
                        suggestions.add(R.string.action_no2_above_desc1);
                        suggestions.add(R.string.action_no2_above_desc2);
                    }
                    break;
            }
        }

        // The container is cleared before it is refilled, so binding again does not add duplicate
        // rows.
        ViewGroup selectedOptimalContent = findViewById(R.id.view_optimal_content);
        selectedOptimalContent.removeAllViews();
        int color;

        // When nothing is out of range, the list is refilled with every sensor type. From here on
        // it means "sensors to display", and the values are shown in green.
        if (abnormalSensors.isEmpty()) {
            findViewById(R.id.view_suggestions).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.txt_optimal)).setText(R.string.optimalrange_green);
            for (Sensor.Type type : sensorTypes) {
                abnormalSensors.add(type);
            }
            color = ContextCompat.getColor(getApplicationContext(), R.color.levelGreenText);
        } else {
            // The suggestions section is shown only when at least one sensor is out of range. The
            // values are then shown in red.
            findViewById(R.id.view_suggestions).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_optimal)).setText(R.string.virus_outofrange_desc);
            color = ContextCompat.getColor(getApplicationContext(), R.color.levelRedText);
            ViewGroup suggestionsContent = findViewById(R.id.view_suggestions_content);
            suggestionsContent.removeAllViews();
            for (int suggestion : suggestions) {
                // Inflated with no parent, so layout attributes on the item's root view are not
                // applied until the view is added to the container.
                TextView tvSuggestion = (TextView) LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.item_index_virus_suggestion, null);
                tvSuggestion.setText(suggestion);
                suggestionsContent.addView(tvSuggestion);
            }
        }

        for (Sensor.Type type : abnormalSensors) {
            // Recomputes the same factor as the first pass for this sensor, to format its
            // optimum-range text.
            VirusIndex.SensorFactor factor = VirusIndex.SensorFactor.get(type, settings.getValueFor(type));

            View sensorView = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.item_index_virus_sensor_optimal, null);
            ((ImageView) sensorView.findViewById(R.id.ic_sensor)).setImageResource(type.getIconRes(getApplicationContext()));
            ((TextView) sensorView.findViewById(R.id.txt_value)).setText(settings.formatValue(type, sensorData.getData().getSensor(type).getValue()));
            ((TextView) sensorView.findViewById(R.id.txt_unit)).setText(settings.getUnit(type));
            ((TextView) sensorView.findViewById(R.id.txt_sensor)).setText(type.getNameRes(getApplicationContext()));
            ((TextView) sensorView.findViewById(R.id.txt_optimum_range)).setText(
                    factor.min == -1 ? getString(R.string.optimum_range_less_than, factor.max + settings.getUnit(type)) :
                            getString(R.string.optimum_range_from_to,
                                    factor.min + settings.getUnit(type), factor.max + settings.getUnit(type)));
            ((TextView) sensorView.findViewById(R.id.txt_value)).setTextColor(color);
            ((TextView) sensorView.findViewById(R.id.txt_unit)).setTextColor(color);
            selectedOptimalContent.addView(sensorView);
        }
    }

    /**
     * Must run after setContentView, because it looks up the toolbar. The home icon is set to a
     * close drawable and handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_close);
        findViewById(R.id.appbar).setBackgroundResource(R.color.colorBackground);
        getSupportActionBar().setTitle(R.string.virus_info_header);
    }

    /**
     * The legend labels below are lower-cased before UiUtils.capitalize, so the display form does
     * not depend on how the string resources are cased.
     */
    private void setupViews() {
        bindCurrentIndex();
        bindLevelRanges();
        bindSensors();

        ((TextView) findViewById(R.id.txt_good))
                .setText(UiUtils.capitalize(getString(VirusIndex.Level.GOOD.nameLabelRes).toLowerCase()));
        ((TextView) findViewById(R.id.txt_mild))
                .setText(UiUtils.capitalize(getString(VirusIndex.Level.MILD.nameLabelRes).toLowerCase()));
        ((TextView) findViewById(R.id.txt_bad))
                .setText(UiUtils.capitalize(getString(VirusIndex.Level.BAD.nameLabelRes).toLowerCase()));
        ((TextView) findViewById(R.id.txt_severe))
                .setText(UiUtils.capitalize(getString(VirusIndex.Level.SEVERE.nameLabelRes).toLowerCase()));

        // Reads the button's text from the layout and sets it again wrapped as underlined HTML.
        Button btnMore = (Button) findViewById(R.id.btn_more);
        btnMore.setText(UiUtils.fromHtml(UiUtils.underline(btnMore.getText().toString())));
        btnMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the more button registers this listener. It opens the white paper in an external
        // viewer through ACTION_VIEW.
        if (v.getId() == R.id.btn_more) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://docs.google.com/gview?url=https://vendor.example/wp-content/" +
                            "themes/woocommerce-theme/etc/Virus-White-Paper.pdf")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_virus_info);

        // Callers must put Serializable objects under the keys "extra_device" and
        // "extra_sensor_data". A missing key gives null.
        device = (Device) getIntent().getSerializableExtra("extra_device");
        sensorData = (NewSensorDeviceData) getIntent().getSerializableExtra("extra_sensor_data");
        // If either extra is missing, the activity closes without binding anything, so the binders
        // never see null fields.
        if (device != null && sensorData != null) {
            setupToolbar();
            setupViews();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up or close button is routed to onBackPressed. Any other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                // app icon in action bar clicked; go home
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
