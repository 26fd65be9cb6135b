/*
 * Builds one line chart per sensor type in sensorTypes, stacked in this LinearLayout, and keeps
 * each chart's prepared data in a holder until it is bound. inflateCharts must run first, because
 * every other method looks up views and holders from the maps it fills. setHourDayData or
 * setWeekMonthData then builds LineData into the holders, and bindChartData pushes that data into
 * the charts, sets the axes and fill styling, and highlights the last point. Touches on every
 * chart share three flags that decide whether a touch is a sensor tap, a long-press highlight or a
 * drag that is forwarded as a swipe to the SensorChartListener.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.transmit.Logger;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.NewUserSettings;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.screens.main.devices.DeviceFragment;
import com.ixlevik.air.app.screens.main.test.CustomDateValueFormatter;
import com.ixlevik.air.app.screens.main.test.CustomMarkerView;
import com.ixlevik.air.app.screens.main.test.CustomStemLineRenderer;
import com.ixlevik.air.app.screens.main.test.CustomXAxisRenderer;
import com.ixlevik.air.app.screens.main.test.CustomYAxisRenderer;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.SwipeTouchListener;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Children are added in sensorTypes order, one inflated item per type, and nothing else is added.
 */
public class SensorChartsView extends LinearLayout {

    /**
     * Every loop in this view walks this array, so each type in it needs the view and holder that
     * inflateCharts creates for it.
     */
    public static final Sensor.Type[] sensorTypes = DeviceFragment.sensorTypes;

    /**
     * Starts empty and gets one holder per type with null data in inflateCharts; the set*Data
     * methods replace the data and bindChartData reads it. An empty map is how inflateCharts knows
     * the charts have not been built yet.
     */
    private final Map<Sensor.Type, SensorChartHolder> chartDataHolders = new HashMap<>();
    /**
     * Holds exactly GREEN, YELLOW and RED, resolved once at construction; a lookup for any other
     * level returns null.
     */
    private final Map<Sensor.Color, Integer> colorByLevel = new HashMap<>();

    /**
     * May stay null, and every call site checks it before calling.
     */
    private SensorChartListener listener;

    // Gesture state shared by all charts of this view
    private boolean chartTouched = false;
    /**
     * longPressed is set only by the delayed runnable and stops a tap from counting as a sensor
     * click; chartTouched (above) is set by handleGesture and stops that runnable from firing.
     */
    private boolean longPressed = false;
    /**
     * Set by a fling or by the first swipe of a drag; while it is true, handleGesture neither
     * highlights nor raises another swipe until the next gesture start clears it.
     */
    private boolean scrolling = false;

    /**
     * Both constructors fill colorByLevel right away, so it is ready before any data is set.
     */
    public SensorChartsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public SensorChartsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    private void initColors() {
        colorByLevel.put(Sensor.Color.GREEN, SensorUtils.getSensorColor(getContext(), Sensor.Color.GREEN));
        colorByLevel.put(Sensor.Color.YELLOW, SensorUtils.getSensorColor(getContext(), Sensor.Color.YELLOW));
        colorByLevel.put(Sensor.Color.RED, SensorUtils.getSensorColor(getContext(), Sensor.Color.RED));
    }

    /**
     * onSensorClick carries the type of the chart or title row that was tapped; the swipe
     * callbacks come from both chart drags and container swipes.
     */
    public interface SensorChartListener {
        void onSensorClick(Sensor.Type sensorType);

        void onSwipeLeft();

        void onSwipeRight();
    }

    /**
     * data is transient, so a serialized holder keeps only type, range and calendar and comes back
     * with null data, which bindChartData treats as the empty case.
     */
    public static class SensorChartHolder implements Serializable {
        public Sensor.Type type;
        public transient LineData data;

        public DeviceChartActivity.ChartRange range;
        public Calendar calendar;

        public SensorChartHolder(Sensor.Type type, LineData data) {
            this.type = type;
            this.data = data;
        }

        /**
         * All three are replaced together, so range and calendar always describe the data they
         * arrived with.
         */
        public void update(LineData data, DeviceChartActivity.ChartRange range, Calendar calendar) {
            this.data = data;
            this.range = range;
            this.calendar = calendar;
        }
    }

    /**
     * Sets the title, hides the dot and unit until bindChartData fills them, and configures
     * renderers, axes, gestures and click and swipe listeners. Built-in tap and drag highlighting
     * is switched off, so points are highlighted only through handleGesture and highlightX.
     */
    private void setupSensorView(final Sensor.Type type, View view) {
        ((TextView) view.findViewById(R.id.txt_sensor)).setText(type.getNameRes(getContext()));
        ((TextView) view.findViewById(R.id.txt_sensor_dot)).setVisibility(GONE);
        ((TextView) view.findViewById(R.id.txt_sensor_unit)).setText("");

        final LineChart chart = view.findViewById(R.id.chart_line);
        // clearCharts installs a fresh renderer of the same type, so any change here should be
        // made there too.
        chart.setRenderer(new CustomStemLineRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        chart.setDescription(null);
        chart.setNoDataText("");
        chart.setDragEnabled(true);
        chart.setHighlightPerTapEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setMarker(new CustomMarkerView(getContext(), R.layout.view_detail_charts_marker));
        chart.setDrawMarkers(true);
        chart.setDrawBorders(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setMinOffset(0);
        // Fixed pixel offsets (left 0, top 20, right 15, bottom 10) replace the library's
        // automatic offset calculation.
        chart.setViewPortOffsets(0, 20, 15, 10);
        // One listener per chart, each with its own Handler and pending runnable, but all of them
        // write the view-wide gesture flags.
        chart.setOnChartGestureListener(new OnChartGestureListener() {

            // new Handler() binds to the looper of the thread running setupSensorView, so the
            // runnable runs on that thread.
            private final Handler handler = new Handler();
            private Runnable pending;

            @Override
            public void onChartGestureStart(final MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Each new touch starts from clean flags. Any timer left from the previous touch
                // is cancelled; on the first touch pending is still null, and any exception from
                // that call is ignored.
                chartTouched = false;
                longPressed = false;
                scrolling = false;
                try {
                    handler.removeCallbacks(pending);
                } catch (Exception ignored) {
                }
                // Treat the touch as a long press when no gesture was handled within 600 ms
                pending = new Runnable() {
                    @Override
                    public void run() {
                        // Example: a finger held still for 600 ms with no translate leaves
                        // chartTouched false, so longPressed becomes true and the point under the
                        // original down event is highlighted. Any handled drag before then sets
                        // chartTouched and suppresses this.
                        if (!chartTouched && !chart.isEmpty()) {
                            longPressed = true;
                            handleGesture(me, 0, 0);
                        }
                    }
                };
                handler.postDelayed(pending, 600);
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartFling(MotionEvent me, MotionEvent me2, float velocityX, float velocityY) {
                // The gesture is marked as scrolling, so handleGesture stops highlighting and
                // raising swipes until the next touch starts.
                longPressed = false;
                scrolling = true;
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                // A touch that has already triggered the long-press highlight does not also open
                // the sensor.
                if (listener != null && !longPressed) {
                    listener.onSensorClick(type);
                }
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float distanceX, float distanceY) {
                // The drag deltas let handleGesture choose a swipe direction or shift the
                // highlight.
                handleGesture(me, distanceX, distanceY);
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
                // Lifting the finger before 600 ms cancels the pending long press.
                try {
                    handler.removeCallbacks(pending);
                } catch (Exception ignored) {
                }
            }

            // Two modes. longPressX becomes 1 only after the long press has fired without
            // scrolling, and then the touched point is highlighted. Otherwise, unless the gesture
            // is already scrolling, the drag may be turned into a single swipe. An empty chart
            // ignores both.
            private void handleGesture(MotionEvent me, float distanceX, float distanceY) {
                if (chart.isEmpty()) {
                    return;
                }
                int longPressX = 0;
                // The runnable calls with distances 0 and 0, so their sum is 0 and long-press mode
                // applies whenever longPressed is set and scrolling is not.
                if (longPressed && !scrolling && (DeviceChartActivity.isLongPress(me) || (distanceX + distanceY) == 0)) {
                    longPressX = 1;
                }
                ILineDataSet lineDataSet = chart.getData().getDataSetByIndex(0);
                // The X range of the first data set, truncated to ints, bounds where a long press
                // may highlight.
                int lower = (int) lineDataSet.getXMin();
                int upper = (int) lineDataSet.getXMax();

                // Set after the empty check, so any drag handled on a chart with data stops a
                // pending long press from firing.
                chartTouched = true;
                MPPointD posVal = chart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(me.getX(), me.getY());

                // A long press only highlights when it lies within the data range
                if (longPressX != 0) {
                    // Example: with x running from 0 to 23, only touch values strictly between -2
                    // and 25 are accepted; anything outside returns without highlighting.
                    if (posVal.x > lower - 2 && posVal.x < upper + 2) {

                    } else {
                        return;
                    }
                }

                Highlight highlight = chart.getHighlightByTouchPoint(me.getX(), me.getY());
                // When the library finds no highlight at the touch point, nothing happens.
                if (highlight != null) {
                    highlight.getX();
                    chart.getXChartMin();
                    chart.getLowestVisibleX();
                    chart.getXChartMax();
                    chart.getHighestVisibleX();

                    int dragDirection = 0;
                    if (!scrolling && longPressX == 0) {
                        dragDirection = DeviceChartActivity.getDragDirection(chart, distanceX, distanceY);
                    }
                    // In long-press mode dragDirection stays 0, so this branch moves the highlight
                    // to the touch point shifted by the drag deltas.
                    if (dragDirection == 0 && longPressX != 0) {
                        chart.highlightValue(chart.getHighlightByTouchPoint(me.getX() + distanceX, me.getY() + distanceY));

                    } else if (dragDirection != 0) {
                        // Later translate events of the same drag skip getDragDirection, so one
                        // drag raises at most one swipe.
                        scrolling = true;
                        if (listener != null) {
                            // -1 maps to a left swipe; any other non-zero value maps to a right
                            // swipe.
                            if (dragDirection == -1) {
                                listener.onSwipeLeft();


                            } else {
                                listener.onSwipeRight();
                            }
                        }
                    }
                }
            }
        });

        // Swipes that SwipeTouchListener detects on the container reach the same listener
        // callbacks as chart drags.
        view.findViewById(R.id.view_chart_container).setOnTouchListener(new SwipeTouchListener(getContext()) {
            @Override
            public void onSwipeLeft() {
                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }

            @Override
            public void onSwipeRight() {
                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
        });

        XAxis xAxis = chart.getXAxis();

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.textGrayLight));
        xAxis.setTextSize(10);
        // The axis starts at 0 because entry x values are indices into the data list;
        // bindChartData sets the maximum for each range.
        xAxis.setAxisMinimum(0);
        xAxis.setAxisLineWidth(1);
        xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.divider));
        // updateXAxisLabels casts the formatter back to CustomDateValueFormatter, so it must stay
        // that type.
        xAxis.setValueFormatter(new CustomDateValueFormatter());

        // bindChartData casts getRendererXAxis() to CustomXAxisRenderer; any other renderer type
        // here would make that cast throw, and the exception is logged.
        chart.setXAxisRenderer(new CustomXAxisRenderer(chart.getViewPortHandler(), chart.getXAxis(), chart.getRendererXAxis().getTransformer()));

        YAxis yLeft = chart.getAxisLeft();
        yLeft.setDrawAxisLine(false);
        yLeft.setDrawGridLines(true);
        yLeft.setXOffset(7);
        yLeft.setCenterAxisLabels(false);
        yLeft.setGridColor(ContextCompat.getColor(getContext(), R.color.divider));
        yLeft.setGridLineWidth(1);
        yLeft.setTextColor(ContextCompat.getColor(getContext(), R.color.textGrayLight));

        chart.getAxisRight().setEnabled(false);

        chart.getLegend().setEnabled(false);

        CustomYAxisRenderer yAxisRenderer = new CustomYAxisRenderer(chart.getViewPortHandler(), chart.getAxisLeft(), chart.getRendererLeftYAxis().getTransformer(), false);
        chart.setRendererLeftYAxis(yAxisRenderer);
        // Three Y labels are forced, so the chart shows exactly three values between the axis
        // limits.
        yAxisRenderer.setLabelCount(3, true);

        chart.invalidate();

        // Tapping the title row raises the same click as tapping the chart.
        view.findViewById(R.id.layout_txt_sensor).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSensorClick(type);
                }
            }
        });
    }

    /**
     * Expects the data set order built by setWeekMonthData: 0 min, 1 max, 3 cover, while avg at 2
     * is left alone. Only MONTH gets fills. For HOUR or DAY data with a single set, the library
     * returns null for indexes 1 and 3, and the else branch touches only set 0.
     */
    private void applyDataStyle(Sensor.Type sensorType, DeviceChartActivity.ChartRange range,
                                final LineChart chart, Thresholds thresholds) {
        LineDataSet dataSetMin = (LineDataSet) chart.getData().getDataSetByIndex(0);
        LineDataSet dataSetMax = (LineDataSet) chart.getData().getDataSetByIndex(1);
        LineDataSet dataSetCover = (LineDataSet) chart.getData().getDataSetByIndex(3);

        if (range == DeviceChartActivity.ChartRange.MONTH) {
            // These limits are the ones bindChartData set just before calling here, so that order
            // must hold. firstLevel is the threshold level at the axis minimum and lastLevel the
            // level at the axis maximum.
            float max = chart.getAxisLeft().getAxisMinimum();
            float min = chart.getAxisLeft().getAxisMaximum();

            ThresholdData data = thresholds.getDataFor(sensorType);

            Thresholds.Level firstLevel = data.getLevelForValue(max);
            Thresholds.Level lastLevel = data.getLevelForValue(min);

            // When the axis span covers more than one threshold level, the fill becomes a gradient
            // across them; otherwise it is a flat colour of the single level.
            if (firstLevel != lastLevel) {

                dataSetMin.setFillDrawable(DeviceChartActivity.createThresholdGradient(sensorType, min, max, firstLevel, lastLevel, data, colorByLevel));
            } else {
                int firstColor = colorByLevel.get(firstLevel.getColor(sensorType));

                dataSetMin.setFillColor(firstColor);
            }

            // The min set fills from its line up to the axis top in the tinted colour, then the
            // max set paints white from its line up to the top, so the tint shows only between the
            // min and max lines. The formatters read the axis maximum at draw time, so they follow
            // later axis changes.
            dataSetMin.setFillAlpha(80);
            dataSetMin.setDrawFilled(true);
            dataSetMin.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMaximum();
                }
            });

            dataSetMax.setFillColor(Color.WHITE);
            dataSetMax.setFillAlpha(255);
            dataSetMax.setDrawFilled(true);
            dataSetMax.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMaximum();
                }
            });

            dataSetCover.setFillColor(Color.WHITE);
            dataSetCover.setFillAlpha(255);
            dataSetCover.setDrawFilled(true);
            // The cover set shares the min entries and paints white from the min line down to the
            // axis minimum.
            dataSetCover.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });
        } else {
            dataSetMin.setDrawFilled(false);
        }
    }

    /**
     * Highlights x in both set 0 and set 1 when their entry counts match, as with the min and max
     * sets. If the counts differ, or set 1 cannot be read and the exception is logged, only set 0
     * is highlighted.
     */
    private void highlightX(float x, LineChart chart) {
        try {
            if (chart.getData().getDataSetByIndex(1).getEntryCount() == chart.getData().getDataSetByIndex(0).getEntryCount()) {
                chart.highlightValues(new Highlight[]{new Highlight(x, 0, 0), new Highlight(x, 1, 0)});
                return;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        chart.highlightValue(x, 0);
    }

    /**
     * Forces zero X labels on every chart; before inflateCharts the map is empty and nothing
     * happens.
     */
    public void resetXAxis() {
        if (!sensorViews.isEmpty()) {
            for (Sensor.Type sensorType : sensorTypes) {
                LineChart chart = (LineChart) sensorViews.get(sensorType).findViewById(R.id.chart_line);
                chart.getXAxis().setLabelCount(0, true);
            }
        }
    }

    /**
     * Filled by inflateCharts; getSensorView returns null for any type that was not inflated.
     */
    private Map<Sensor.Type, View> sensorViews = new HashMap<>();

    public View getSensorView(Sensor.Type type) {
        return sensorViews.get(type);
    }

    /**
     * Empties every non-empty data set in place, keeping the LineData objects, and animates each
     * chart back. It then resets the renderer and highlight, hides the no-data text and notifies
     * the chart of the change. An exception, such as a missing view before inflateCharts, stops
     * the loop for the remaining sensors and is logged.
     */
    public void clearCharts(DeviceChartActivity.ChartRange range) {
        try {
            for (Sensor.Type sensorType : sensorTypes) {
                View sensorView = sensorViews.get(sensorType);
                LineChart chart = (LineChart) sensorView.findViewById(R.id.chart_line);
                if (chart.getData() != null) {
                    for (ILineDataSet dataSet : chart.getData().getDataSets()) {
                        if (dataSet.getEntryCount() > 0) {
                            dataSet.clear();
                            // Synthetic touch to stop any ongoing chart gesture before re-centering
                            chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                    SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN,
                                    0,
                                    0,
                                    0));
                            // Moves the viewport's left edge to x = -1 over 500 ms.
                            chart.moveViewToAnimated(-1, 0, YAxis.AxisDependency.LEFT, 500);
                        }
                    }
                }
                // A fresh renderer drops any state the old one kept from the previous data.
                chart.setRenderer(new CustomStemLineRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
                chart.highlightValue(null);
                setNoDataState(false, sensorView, range);
                // A chart left with null data by showEmptyChart has no data to notify.
                if (chart.getData() != null) {
                    chart.getData().notifyDataChanged();
                }
                chart.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Shows or hides the progress view of every chart; nothing happens before inflateCharts.
     */
    public void setLoading(boolean loading) {
        if (!sensorViews.isEmpty()) {
            for (Sensor.Type sensorType : sensorTypes) {
                View sensorView = getSensorView(sensorType);
                sensorView.findViewById(R.id.load_chart).setVisibility(loading ? VISIBLE : GONE);
            }
        }
    }

    /**
     * The message resource is looked up by name, e.g. MONTH gives detail_chart_no_data_month. A
     * missing name yields id 0, and setText(0) throws, as does a null range; in both cases the
     * hour message is shown instead.
     */
    public void setNoDataState(boolean noData, View sensorView, DeviceChartActivity.ChartRange range) {
        TextView txtNoData = sensorView.findViewById(R.id.txt_chart_nodata);
        if (noData) {
            try {
                txtNoData.setText(getResources().getIdentifier("detail_chart_no_data_" + range.name().toLowerCase(), "string", getContext().getPackageName()));
            } catch (Exception e) {
                txtNoData.setText(R.string.detail_chart_no_data_hour);
            }
            txtNoData.setVisibility(VISIBLE);
        } else {
            txtNoData.setVisibility(GONE);
        }
    }

    /**
     * A failure for one sensor stops the remaining ones, and the exception is logged.
     */
    public void updateNoDataState(boolean noData, DeviceChartActivity.ChartRange range) {
        try {
            for (Sensor.Type sensorType : sensorTypes) {
                setNoDataState(noData, sensorViews.get(sensorType), range);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Reconfigures every chart's date formatter for the given calendar and range, so labels match
     * the data bound later.
     */
    public void updateXAxisLabels(DeviceChartActivity.ChartRange range, Calendar calendar) {
        try {
            for (Sensor.Type type : sensorTypes) {
                View view = getSensorView(type);
                LineChart chart = (LineChart) view.findViewById(R.id.chart_line);
                ((CustomDateValueFormatter) chart.getXAxis().getValueFormatter()).setupDeviceChart(getContext(), calendar, range);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Call after a set*Data method; holders still carrying null data get showEmptyChart instead.
     * For each chart with data, this hides the loading and no-data views, sets data, labels, unit
     * and axis limits, applies the range styling, highlights the last point and refreshes.
     */
    public void bindChartData(Calendar calendar, DeviceChartActivity.ChartRange range, NewUserSettings settings, Thresholds thresholds) {
        try {
            for (Sensor.Type type : sensorTypes) {
                View sensorView = getSensorView(type);
                LineChart chart = (LineChart) sensorView.findViewById(R.id.chart_line);
                SensorChartHolder holder = chartDataHolders.get(type);
                if (holder.data != null) {
                    sensorView.findViewById(R.id.load_chart).setVisibility(GONE);
                    sensorView.findViewById(R.id.txt_chart_nodata).setVisibility(GONE);

                    chart.setData(holder.data);

                    CustomXAxisRenderer xAxisRenderer = (CustomXAxisRenderer) chart.getRendererXAxis();
                    // One forced label per index from 0 to maxIndexFor, e.g. a result of 23 gives
                    // 24 labels.
                    xAxisRenderer.setLabelCount(DeviceChartActivity.maxIndexFor(calendar, range) + 1, true);

                    String unit = settings.getUnit(type);
                    ((TextView) sensorView.findViewById(R.id.txt_sensor)).setText(getContext().getString(type.getNameRes(getContext())));
                    ((TextView) sensorView.findViewById(R.id.txt_sensor_dot)).setVisibility(VISIBLE);
                    ((TextView) sensorView.findViewById(R.id.txt_sensor_unit)).setText(unit);

                    // The Y minimum comes from set 0 and the maximum from set 1 (max) for MONTH,
                    // or from set 0 otherwise. These must be set before applyDataStyle, which
                    // reads them.
                    chart.getXAxis().setAxisMaximum(DeviceChartActivity.maxIndexFor(calendar, range));
                    chart.getAxisLeft().setAxisMinimum(DeviceChartActivity.axisMinValue(holder.data.getDataSetByIndex(0).getYMin()));
                    chart.getAxisLeft().setAxisMaximum(DeviceChartActivity.axisMaxValue(holder.data.getDataSetByIndex(range == DeviceChartActivity.ChartRange.MONTH ? 1 : 0).getYMax()));

                    applyDataStyle(type, range, chart, thresholds);

                    // The last x of the data is highlighted, so the newest point is selected after
                    // binding.
                    highlightX(holder.data.getXMax(), chart);

                    // At most the whole index range, from 0 to maxIndexFor, can be visible at
                    // once.
                    chart.setVisibleXRange(0, DeviceChartActivity.maxIndexFor(calendar, range));
                    chart.getData().notifyDataChanged();
                    chart.notifyDataSetChanged();
                    chart.invalidate();
                } else {
                    showEmptyChart(type, range);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Empties every chart and shows the no-data message but leaves the holders, so a later
     * bindChartData can bind their data again.
     */
    public void clearChartData(DeviceChartActivity.ChartRange range) {
        try {
            for (Sensor.Type type : sensorTypes) {
                showEmptyChart(type, range);
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void setSensorChartListener(SensorChartListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the chart's data without touching the holder, hides loading and shows the range's
     * no-data message; the view must exist, or the lookup throws.
     */
    public void showEmptyChart(Sensor.Type type, DeviceChartActivity.ChartRange range) {
        View sensorView = getSensorView(type);
        LineChart chart = (LineChart) sensorView.findViewById(R.id.chart_line);
        chart.setData(null);

        sensorView.findViewById(R.id.load_chart).setVisibility(GONE);
        setNoDataState(true, sensorView, range);
    }

    /**
     * Builds one set per sensor with entry x equal to the index in the response list, so null
     * slots leave gaps in x instead of shifting later points. Each entry carries the formatted
     * value, and circle colours are added in the same order as the entries. Returns false when an
     * exception is logged; holders processed before the failure keep their new data.
     */
    public boolean setHourDayData(NewSensorHourDayData data, DeviceChartActivity.ChartRange range, Calendar calendar, NewUserSettings settings) {
        try {
            for (Sensor.Type type : sensorTypes) {
                List<Entry> sensorEntries = new ArrayList<>();
                List<Integer> colors = new ArrayList<>();

                for (int i = 0; i < data.getData().size(); i ++) {
                    NewSensorHourDayData.Data val = data.getData().get(i);

                    if (val != null) {
                        Sensor sensor = val.getSensor(type);
                        float value = sensor.getValue();
                        Entry entry = new Entry(i, value);
                        entry.setData(settings.formatValue(type, value));
                        sensorEntries.add(entry);

                        colors.add(colorByLevel.get(sensor.getColorLevel()));
                    }
                }
                LineDataSet dataSet = new LineDataSet(sensorEntries, "Line");
                dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                dataSet.setLineWidth(1.2f);
                dataSet.setColor(Color.BLACK);

                dataSet.setDrawCircles(true);
                dataSet.setDrawCircleHole(false);
                // HOUR uses smaller circles than other ranges.
                dataSet.setCircleRadius((range == DeviceChartActivity.ChartRange.HOUR) ? 2.2f : 2.8f);
                dataSet.setDrawValues(false);

                dataSet.setDrawHorizontalHighlightIndicator(false);

                dataSet.setHighlightLineWidth(1.5f);
                dataSet.setCircleColors(colors);

                LineData lineData = new LineData(dataSet);
                chartDataHolders.get(type).update(lineData, range, calendar);
            }
            return true;
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Builds four sets per sensor in the fixed order min, max, avg, cover; applyDataStyle,
     * highlightX and bindChartData rely on those indexes. Entry x is the index in the response
     * list, and the avg entries carry their value prefixed with Avg. Returns false when an
     * exception is logged; earlier holders keep their new data.
     */
    public boolean setWeekMonthData(NewSensorWeekMonthData data, DeviceChartActivity.ChartRange range, Calendar calendar, NewUserSettings settings) {
        try {
            for (Sensor.Type type : sensorTypes) {
                List<Entry> minSensorEntries = new ArrayList<>();
                List<Entry> maxSensorEntries = new ArrayList<>();
                List<Entry> avgSensorEntries = new ArrayList<>();

                List<Integer> minColors = new ArrayList<>();
                List<Integer> maxColors = new ArrayList<>();

                for (int i = 0; i < data.getData().size(); i ++) {
                    NewSensorWeekMonthData.Data val = data.getData().get(i);
                    if (val != null) {
                        NewSensorWeekMonthData.DataItem valItem = val.getItem(type);

                        float minValue = valItem.getMin();
                        Entry entryMin = new Entry(i, minValue);
                        entryMin.setData(settings.formatValue(type, minValue));
                        minColors.add(colorByLevel.get(valItem.getMinColor()));
                        minSensorEntries.add(entryMin);

                        float maxValue = valItem.getMax();
                        Entry entryMax = new Entry(i, maxValue);
                        entryMax.setData(settings.formatValue(type, maxValue));
                        maxColors.add(colorByLevel.get(valItem.getMaxColor()));
                        maxSensorEntries.add(entryMax);

                        float avgValue = valItem.getAvg();
                        Entry entryAvg = new Entry(i, avgValue);
                        entryAvg.setData("Avg: " + settings.formatValue(type, avgValue));
                        avgSensorEntries.add(entryAvg);
                    }
                }
                LineDataSet minDataSet = new LineDataSet(minSensorEntries, "Min");
                minDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                minDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                minDataSet.setLineWidth(1.2f);
                minDataSet.setColor(Color.BLACK);

                minDataSet.setDrawCircles(true);
                minDataSet.setDrawCircleHole(false);
                minDataSet.setCircleRadius(2.8f);
                minDataSet.setDrawValues(false);

                minDataSet.setDrawHorizontalHighlightIndicator(false);

                minDataSet.setHighlightLineWidth(1.5f);
                minDataSet.setCircleColors(minColors);

                LineDataSet maxDataSet = new LineDataSet(maxSensorEntries, "Max");
                maxDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                maxDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                maxDataSet.setLineWidth(1.2f);
                maxDataSet.setColor(Color.BLACK);

                maxDataSet.setDrawCircles(true);
                maxDataSet.setDrawCircleHole(false);
                maxDataSet.setCircleRadius(2.8f);
                maxDataSet.setDrawValues(false);

                maxDataSet.setDrawHorizontalHighlightIndicator(false);

                maxDataSet.setHighlightLineWidth(1.5f);
                maxDataSet.setCircleColors(maxColors);

                // 2 dp in pixels, used for both the dash and the gap.
                float dashLength = UiUtils.dpToPx(getContext(), 2);
                LineDataSet avgDataSet = new LineDataSet(avgSensorEntries, "Avg");
                avgDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                avgDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                avgDataSet.setLineWidth(1f);
                avgDataSet.enableDashedLine(dashLength, dashLength, 0f);
                avgDataSet.setColor(Color.BLACK);

                avgDataSet.setCircleRadius(2.8f);
                avgDataSet.setDrawCircles(false);
                avgDataSet.setDrawValues(false);

                avgDataSet.setDrawHorizontalHighlightIndicator(false);

                avgDataSet.setHighlightLineWidth(1f);
                avgDataSet.setHighLightColor(Color.BLACK);
                avgDataSet.enableDashedHighlightLine(dashLength, dashLength, 0f);

                // Reuses the min entries to mask the fill below the min line
                LineDataSet coverDataSet = new LineDataSet(minSensorEntries, "Cover");
                coverDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
                coverDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                coverDataSet.setLineWidth(1f);
                coverDataSet.setColor(Color.BLACK);

                coverDataSet.setDrawCircles(false);
                coverDataSet.setDrawValues(false);

                coverDataSet.setDrawHighlightIndicators(false);

                // This order defines the set indexes that the rest of the view reads.
                LineData lineData = new LineData(minDataSet, maxDataSet, avgDataSet, coverDataSet);

                chartDataHolders.get(type).update(lineData, range, calendar);
            }
            return true;
        } catch (Exception e) {
            Logger.e(e);
        }
        return false;
    }

    /**
     * Builds the views only once: returns true when they were created on this call and false on
     * every later call. Items are inflated without a parent, so addView gives them LinearLayout's
     * default layout params.
     */
    public boolean inflateCharts() {
        boolean chartsAdded = false;

        if (chartDataHolders.isEmpty()) {

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (Sensor.Type type : sensorTypes) {
                chartDataHolders.put(type, new SensorChartHolder(type, null));

                View sensorView = inflater.inflate(R.layout.item_main_devices_chart, null);
                // The tag lets code holding only the view find its sensor type.
                sensorView.setTag(type);
                addView(sensorView);
                sensorViews.put(type, sensorView);

                // Runs after the view is registered, so the listeners it installs can reach the
                // view through the maps.
                setupSensorView(type, sensorView);
            }

            chartsAdded = true;
        }

        return chartsAdded;
    }
}
