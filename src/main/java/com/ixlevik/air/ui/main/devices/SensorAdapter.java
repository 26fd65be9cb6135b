/*
 * Fills a RecyclerView with one row per SensorV2 reading, using a bar or grid layout picked by the
 * display mode given at construction. onCreateViewHolder inflates that layout and gives each
 * holder the click callback. onBindViewHolder passes the sensor at that position to the holder's
 * bind, which fills in the icon, name, formatted value, unit, text colour and range marker. Each
 * holder reads the user settings from the app's session store once, when it is created. A tap
 * turns the sensor's type key into a Sensor.Type before the callback is invoked.
 */
package com.ixlevik.air.ui.main.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.widget.NewSensorRange;
import com.ixlevik.air.data.remote.models.SensorV2;
import com.ixlevik.air.data.remote.models.UserSettings;
import com.ixlevik.air.util.SensorUtils;
import com.uhooair.biz.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SensorViewHolder> {
        private final Context context;
        private final UhooApp app;
        /**
         * The display mode is fixed for the adapter's life. It chooses the layout in
         * onCreateViewHolder and decides in bind whether the unit text wraps.
         */
        private final UserSettings.DataView dataView;
        /**
         * The caller's list is kept by reference, not copied, so getItemCount and each bound
         * position read its current contents.
         */
        private final List<SensorV2> sensors;
        /**
         * Receives the tapped sensor's type; the Unit it returns is ignored.
         */
        private final Function1<Sensor.Type, Unit> onSensorItemClicked;

        public SensorAdapter(Context context, UhooApp app, UserSettings.DataView dataView, List<SensorV2> list, Function1<? super Sensor.Type, Unit> function1) {
                this.context = context;
                this.app = app;
                this.dataView = dataView;
                this.sensors = list;
                // The cast drops the wildcard so the field can be invoked with a Sensor.Type,
                // which is something a consumer of a supertype also accepts.
                this.onSensorItemClicked = (Function1<Sensor.Type, Unit>) function1;
        }

        @Override
        public int getItemCount() {
                return this.sensors.size();
        }

        @Override
        public void onBindViewHolder(SensorViewHolder sensorViewHolder, int i) {
                sensorViewHolder.bind(this.sensors.get(i));
        }

        @Override
        public SensorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View inflate;
                // Only BAR gets the bar layout; every other mode falls to the grid layout. Both
                // layouts must contain the view ids that bind looks up.
                switch (this.dataView) {
                        case BAR:
                                inflate = LayoutInflater.from(this.context).inflate(R.layout.item_sensor_bar, viewGroup, false);
                                break;
                        default:
                                inflate = LayoutInflater.from(this.context).inflate(R.layout.item_sensor_grid, viewGroup, false);
                                break;
                }
                // Every holder shares the same callback instance.
                return new SensorViewHolder(inflate, this.onSensorItemClicked);
        }

  /**
   * This is an inner class, not a static one, so bind can reach the adapter's context, app and
   * dataView.
   */
  public final class SensorViewHolder extends RecyclerView.ViewHolder {
            private View view;
            private final Function1<Sensor.Type, Unit> onSensorItemClicked;
            private final UserSettings settings;

   public SensorViewHolder(View view, Function1<? super Sensor.Type, Unit> function1) {
                super(view);
                this.view = view;
                this.onSensorItemClicked = (Function1<Sensor.Type, Unit>) function1;
       // The settings are fetched once per holder. A recycled holder keeps the settings object it
       // got at creation, even across later binds.
       this.settings = SensorAdapter.this.app.getSessionStore().getRemoteUserSettings();
   }

  // Maps a sensor key to its type; unknown keys fall back to TEMP.
  private final Sensor.Type parseSensorType(String str) {
                // Keys must match exactly, including case. For example, "CO2" or "co2 " reaches
                // the default and so yields TEMP.
                switch (str) {
                        case "pressure":
                                return Sensor.Type.PRESSURE;
                        case "co":
                                return Sensor.Type.CO;
                        case "co2":
                                return Sensor.Type.CO2;
                        case "no2":
                                return Sensor.Type.NO2;
                        case "pm1":
                                return Sensor.Type.PM1;
                        case "pm4":
                                return Sensor.Type.PM4;
                        case "voc":
                                return Sensor.Type.VOC;
                        case "ch2o":
                                return Sensor.Type.CH2O;
                        case "dust":
                                return Sensor.Type.DUST;
                        case "pm10":
                                return Sensor.Type.PM10;
                        case "temp":
                                return Sensor.Type.TEMP;
                        case "light":
                                return Sensor.Type.LIGHT;
                        case "ozone":
                                return Sensor.Type.OZONE;
                        case "sound":
                                return Sensor.Type.SOUND;
                        case "humidity":
                                return Sensor.Type.HUMIDITY;
                        default:
                                break;
                }
                return Sensor.Type.TEMP;
        }

        public final void bind(SensorV2 sensor) {
                ImageView sensorIv = (ImageView) this.view.findViewById(R.id.img_sensor);
                TextView sensorNameTv = (TextView) this.view.findViewById(R.id.txt_sensor);
                TextView sensorValueTv = (TextView) this.view.findViewById(R.id.txt_value);
                TextView sensorUnitTv = (TextView) this.view.findViewById(R.id.txt_unit);
                TextView calibratingTv = (TextView) this.view.findViewById(R.id.txt_calibrating);
                NewSensorRange sensorRangeV = (NewSensorRange) this.view.findViewById(R.id.range_sensor);
                sensorIv.setImageResource(sensor.getIconRes(SensorAdapter.this.context));
                sensorNameTv.setText(sensor.getShortNameRes(SensorAdapter.this.context));
                // One colour is derived from the sensor's colour and applied to both the value and
                // the unit text, so the two always match.
                int textColor = SensorUtils.getSensorV2TextColor(SensorAdapter.this.context, sensor.getSensorColor());
                // The type key and raw value go through the settings, so number formatting follows
                // the user's settings and not the adapter.
                sensorValueTv.setText(this.settings.getFormattedValue(sensor.getSensorType(), sensor.getValue()));
                sensorValueTv.setTextColor(textColor);
                String sensorUnit = this.settings.getSensorUnit(sensor.getSensorType());
                // In bar mode every "/" gets a line break after it, so "ppm/h" shows as "ppm/"
                // above "h". The false argument means a case-sensitive match. Grid mode shows the
                // unit unchanged.
                String unitText = SensorAdapter.this.dataView == UserSettings.DataView.BAR ? StringsKt.replace(sensorUnit, "/", "/\n", false)
                        : sensorUnit;
                sensorUnitTv.setText(unitText);
                sensorUnitTv.setTextColor(textColor);
                // The label is hidden on every bind, so a recycled view never
                // keeps it visible.
                calibratingTv.setVisibility(View.GONE);
                // The marker position comes from getDot, and its colour is looked up from the
                // sensor's colour name, which is separate from the text colour above.
                sensorRangeV.setProgress(sensor.getDot(), SensorUtils.getSensorColorByName(SensorAdapter.this.context, sensor.getColor()));
                // The listener is replaced on every bind, so a recycled row reports the sensor it
                // shows now. The type key is parsed only when the row is tapped.
                this.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                                onSensorItemClicked.invoke(parseSensorType(sensor.getSensorType()));
                        }
                });
        }
  }
}
