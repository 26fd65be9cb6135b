/*
 * Renders one sensor type's detail page. It inflates a layout specific to the type, upper-cases
 * its kerning texts, tints the icon by the sensor's colour level, and fills the range widgets from
 * threshold data. The activity pushes data through setData or setThresholds, possibly before the
 * view exists. bindIfReady applies that data only once a context and a root view exist, and it is
 * called from those setters, onResume and becoming visible. rangesApplied stops repeat work until
 * new data arrives. The sensor type comes from the arguments through readArguments, which the
 * activity may call before the fragment is attached.
 */
package com.ixlevik.air.app.screens.sensors;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.andrognito.kerningview.KerningTextView;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.ThresholdsDefault;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.app.screens.base.BaseFragment;
import com.ixlevik.air.app.widget.SensorRangeDetails;
import com.uhooair.biz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SensorDetailsFragment extends BaseFragment {
    private static final String[] co2Links = {"https://ohsonline.com/articles/2016/04/01/carbon-dioxide-detection-and-indoor-air-quality-control.aspx"};
    private static final String[] coLinks = {"https://www.detectcarbonmonoxide.com/co-health-risks/", "https://www.epa.gov/criteria-air-pollutants/naaqs-table"};
    private static final String[] dustLinks = {"https://www3.epa.gov/region1/airquality/pm-aq-standards.html", "https://www.epa.gov/criteria-air-pollutants/naaqs-table"};
    private static final String[] humidityLinks = {"https://www.thermastor.com/relative-humidity-and-your-home/", "https://www.epa.gov/mold/mold-course-chapter-2"};
    private static final String[] no2Links = {"https://www.epa.gov/no2-pollution/primary-national-ambient-air-quality-standards-naaqs-nitrogen-dioxide", "https://www.epa.gov/criteria-air-pollutants/naaqs-table", "https://www.federalregister.gov/documents/2018/04/18/2018-07741/review-of-the-primary-national-ambient-air-quality-standards-for-oxides-of-nitrogen"};
    private static final String[] ozoneLinks = {"https://www.epa.gov/ground-level-ozone-pollution", "https://www.epa.gov/sites/production/files/2015-10/documents/overview_of_2015_rule.pdf"};
    private static final String[] pressureLinks = {"https://en.wikipedia.org/wiki/Pressure_altitude", "https://www.hindawi.com/journals/isrn/2012/791524/"};
    private static final String[] roomTemperatureLinks = {"https://en.wikipedia.org/wiki/Room_temperature#cite_note-1", "https://www.osha.gov/pls/oshaweb/owadisp.show_document?p_table=interpretations&p_id=24602", "https://www.betterhealth.vic.gov.au/health/healthyliving/heat-stress-preventing-heatstroke"};
    private static final String[] vocLinks = {"https://iaqscience.lbl.gov/voc-intro"};
    private UhooApp app;
    private Calendar date;
    /**
     * These colours are resolved in setupViews, which always precedes applyRanges because
     * bindIfReady requires rootView.
     */
    int greenColor;
    private boolean isInsightSensor;
    /**
     * Cleared by setData and setThresholds, and set once bindIfReady has applied them.
     */
    private boolean rangesApplied;
    int redColor;
    private View rootView;
    /**
     * When null, tintIcon falls back to the accent colour.
     */
    private Sensor sensor;
    private Sensor.Type sensorType;
    private TextView valueText;
    private ThresholdsDefault thresholds;
    int yellowColor;

    private void setupViews() {
        this.valueText = (TextView) this.rootView.findViewById(R.id.txt_value);
        this.valueText.setVisibility(View.GONE);
        // collectViews walks the whole inflated tree, so every KerningTextView at any depth is
        // upper-cased.
        for (View view : collectViews(this.rootView)) {
            if (view instanceof KerningTextView) {
                KerningTextView kerningTextView = (KerningTextView) view;
                kerningTextView.setText(kerningTextView.getText().toString().toUpperCase());
            }
        }
        this.greenColor = ContextCompat.getColor(getContext(), R.color.sensorGreenDetail);
        this.yellowColor = ContextCompat.getColor(getContext(), R.color.sensorYellowDetail);
        this.redColor = ContextCompat.getColor(getContext(), R.color.sensorRedDetail);
    }

    /**
     * The two argument keys are read back by readArguments.
     */
    public static SensorDetailsFragment newInstance(Sensor.Type type, boolean isInsightSensor) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("sensor_type", type);
        bundle.putBoolean("is_insight_sensor", isInsightSensor);
        SensorDetailsFragment sensorDetailsFragment = new SensorDetailsFragment();
        sensorDetailsFragment.setArguments(bundle);
        return sensorDetailsFragment;
    }

    /**
     * The icon's background drawable is tinted with SRC_ATOP. For example, level YELLOW gives
     * sensorYellowDetail, while no sensor or any other level keeps colorAccent.
     */
    private void tintIcon() {
        Drawable background = this.rootView.findViewById(R.id.img_icon).getBackground();
        if (background != null) {
            int colorRes = R.color.colorAccent;
            Sensor sensor = this.sensor;
            if (sensor != null) {
                switch (sensor.getColorLevel()) {
                    case RED:
                        colorRes = R.color.sensorRedDetail;
                        break;
                    case YELLOW:
                        colorRes = R.color.sensorYellowDetail;
                        break;
                    case GREEN:
                        colorRes = R.color.sensorGreenDetail;
                        break;
                    default:
                        break;
                }
            }
            background.setColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_ATOP);
            this.rootView.findViewById(R.id.img_icon).setBackground(background);
        }
    }

    /**
     * Looks up the threshold data for this sensor type and chooses three gradient colours. Each
     * range widget present in the layout then receives thumb positions built from AMin, AMax, Min
     * and Max.
     */
    private void applyRanges() {
        ThresholdsDefault thresholds = this.thresholds;
        if (thresholds != null) {
            ThresholdData forType = thresholds.getThresholds().getDataFor(this.sensorType);
            int startColor;
            int middleColor;
            int endColor;
            // Temperature, humidity and pressure are shaded yellow-green-yellow, the rest green-yellow-red
            switch (this.sensorType) {
                case TEMP:
                case HUMIDITY:
                case PRESSURE:
                    startColor = this.yellowColor;
                    middleColor = this.greenColor;
                    endColor = startColor;
                    break;
                default:
                    startColor = this.greenColor;
                    middleColor = this.yellowColor;
                    endColor = this.redColor;
                    break;
            }
            // Layouts differ by sensor type, so each range widget is used only if this layout
            // contains it.
            if (this.rootView.findViewById(R.id.range_min) != null) {
                // On the pressure page, the min widget gets both a MIN and a MAX thumb in a single
                // call.
                if (this.sensorType == Sensor.Type.PRESSURE) {
                    ((SensorRangeDetails) this.rootView.findViewById(R.id.range_min)).addPositions(new SensorRangeDetails.ThumbPosition[]{SensorRangeDetails.ThumbPosition.MIN, SensorRangeDetails.ThumbPosition.MAX}, forType.getAMin(), forType.getAMax(), forType.getMin(), forType.getMax(), startColor, middleColor, endColor);
                } else {
                    ((SensorRangeDetails) this.rootView.findViewById(R.id.range_min)).addPosition(SensorRangeDetails.ThumbPosition.MIN, forType.getAMin(), forType.getAMax(), forType.getMin(), forType.getMax(), startColor, middleColor, endColor);
                }
            }
            if (this.rootView.findViewById(R.id.range_center) != null) {
                ((SensorRangeDetails) this.rootView.findViewById(R.id.range_center)).addPosition(SensorRangeDetails.ThumbPosition.CENTER, forType.getAMin(), forType.getAMax(), forType.getMin(), forType.getMax(), startColor, middleColor, endColor);
            }
            if (this.rootView.findViewById(R.id.range_max) != null) {
                ((SensorRangeDetails) this.rootView.findViewById(R.id.range_max)).addPosition(SensorRangeDetails.ThumbPosition.MAX, forType.getAMin(), forType.getAMax(), forType.getMin(), forType.getMax(), startColor, middleColor, endColor);
            }
        }
    }

    private void hideValue() {
        this.valueText.setVisibility(View.GONE);
    }

    /**
     * getContext is null while detached, and rootView is null before onCreateView. In either case
     * the call is skipped, and the later onResume or visibility call applies the data.
     */
    private void bindIfReady() {
        if (getContext() != null && !this.rangesApplied && this.rootView != null) {
            tintIcon();
            hideValue();
            applyRanges();
            this.rangesApplied = true;
        }
    }

    // Returns the view and all of its descendants
    private List<View> collectViews(View view) {
        ArrayList<View> arrayList = new ArrayList<>();
        arrayList.add(view);
        // A leaf adds only itself. Groups are listed parent first, then each child's subtree in
        // child order.
        if (!(view instanceof ViewGroup)) {
            return arrayList;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            arrayList.addAll(collectViews(viewGroup.getChildAt(i)));
        }
        return arrayList;
    }

    /**
     * TEMP and any type not listed fall through to the temperature layout.
     */
    private int layoutRes() {
        switch (this.sensorType) {
            case HUMIDITY:
                return R.layout.fragment_sensor_details_humidity;
            case PRESSURE:
                return R.layout.fragment_sensor_details_pressure;
            case CO2:
                return R.layout.fragment_sensor_details_co2;
            case VOC:
                return R.layout.fragment_sensor_details_voc;
            case DUST:
                return R.layout.fragment_sensor_details_dust;
            case NO2:
                return R.layout.fragment_sensor_details_no2;
            case CO:
                return R.layout.fragment_sensor_details_co;
            case OZONE:
                return R.layout.fragment_sensor_details_ozone;
            default:
                return R.layout.fragment_sensor_details_temp;
        }
    }

    public void readArguments(Bundle bundle) {
        // Only the first call with a bundle takes effect, because sensorType is non-null
        // afterwards. The activity's early call and the one in onCreateView therefore agree.
        if (bundle != null && this.sensorType == null) {
            this.sensorType = (Sensor.Type) bundle.getSerializable("sensor_type");
            this.isInsightSensor = bundle.getBoolean("is_insight_sensor", false);
        }
    }

    /**
     * Clearing rangesApplied makes the next bindIfReady apply the new data.
     */
    public void setData(Sensor sensor, Calendar calendar, ThresholdsDefault thresholdsDefault) {
        this.sensor = sensor;
        this.date = calendar;
        this.thresholds = thresholdsDefault;
        this.rangesApplied = false;
        bindIfReady();
    }

    public void setThresholds(ThresholdsDefault thresholdsDefault) {
        this.thresholds = thresholdsDefault;
        this.rangesApplied = false;
        bindIfReady();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        readArguments(getArguments());
        // The root view is inflated once and returned again on later calls, so a recreated page
        // reuses it. With no sensor type, this returns null.
        if (this.rootView == null && this.sensorType != null) {
            this.app = getUhooApp();
            this.rootView = getActivity().getLayoutInflater().inflate(layoutRes(), viewGroup, false);
            setupViews();
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindIfReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs bindIfReady when the pager makes this page visible.
        if (isVisibleToUser) {
            bindIfReady();
        }
    }

    public Sensor.Type getSensorType() {
        return this.sensorType;
    }
}
