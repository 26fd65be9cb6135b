/*
 * Displays one line chart per sensor type, stacked vertically, and turns hour/day or week/month
 * history into chart data for each of them. The flow is fixed: sortSensorTypes sets the order,
 * addChartViews inflates one view per type and posts its setup, a build method fills each type's
 * SensorChartHolder, and updateCharts copies that data into the charts, sets the axes and styles
 * the sets. All charts share one set of gesture flags and report swipes and sensor taps through a
 * single SensorChartListener. A long touch on a chart highlights the nearest value, and a
 * horizontal drag is passed on as a swipe.
 */
package com.ixlevik.air.ui.main.devices;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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
import com.ixlevik.air.api.model.NewSensorData;
import com.ixlevik.air.api.model.NewSensorHourDayData;
import com.ixlevik.air.api.model.NewSensorWeekMonthData;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.api.model.ThresholdData;
import com.ixlevik.air.api.model.Thresholds;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.app.screens.main.test.CustomDateValueFormatter;
import com.ixlevik.air.app.screens.main.test.CustomMarkerView;
import com.ixlevik.air.app.screens.main.test.CustomStemLineRenderer;
import com.ixlevik.air.app.screens.main.test.CustomXAxisRenderer;
import com.ixlevik.air.app.screens.main.test.CustomYAxisRenderer;
import com.ixlevik.air.data.remote.models.UserSettings;
import com.ixlevik.air.util.SensorUtils;
import com.ixlevik.air.util.SwipeTouchListener;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class SensorChartsViewV2 extends LinearLayout {

	/**
	 * Holds the same array reference as NewSensorData.SENSOR_TYPES, so it reflects whatever that
	 * array contains.
	 */
	public static final Sensor.Type allSensorTypes[] = NewSensorData.SENSOR_TYPES;

	/**
	 * Inflated chart view for each type, filled at the same time as chartHolders in addChartViews;
	 * most methods look views up here by type.
	 */
	private Map<Sensor.Type, View> sensorViews = new HashMap<>();

	/**
	 * Being empty is what tells addChartViews whether the views still have to be built. After
	 * that, each type's pending LineData waits here until updateCharts applies it.
	 */
	private final Map<Sensor.Type, SensorChartHolder> chartHolders = new HashMap<>();

	private SensorChartListener chartListener;

	/**
	 * These flags are fields of the outer view, so every chart's gesture listener reads and writes
	 * the same three flags. They are reset at the start of each gesture.
	 */
	private boolean scrolling;
	private boolean longPressed;
	private boolean dragging;

	/**
	 * Decides both the vertical order of the charts and the iteration order of every per-type
	 * loop. It stays empty until sortSensorTypes is called.
	 */
	private ArrayList<Sensor.Type> sortedSensorTypes = new ArrayList<>();

	/**
	 * Circle and fill color for the GREEN, YELLOW and RED levels, resolved once through
	 * SensorUtils. A level without an entry maps to null.
	 */
	private final Map<Sensor.Color, Integer> colorByLevel = new HashMap<>();

	/**
	 * Both constructors resolve the level colors before any chart is built.
	 */
	public SensorChartsViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}

	public SensorChartsViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initColors();
	}

	private void initColors() {
		colorByLevel.put(Sensor.Color.GREEN, SensorUtils.getSensorColor(getContext(), Sensor.Color.GREEN));
		colorByLevel.put(Sensor.Color.YELLOW, SensorUtils.getSensorColor(getContext(), Sensor.Color.YELLOW));
		colorByLevel.put(Sensor.Color.RED, SensorUtils.getSensorColor(getContext(), Sensor.Color.RED));
	}

	/**
	 * Defers setupChart to a later message on the main looper, so the chart is configured after
	 * addView has returned and from the main thread.
	 */
	private void postSetupChart(final Sensor.Type type, final View view) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				setupChart(view, type);
			}
		});
	}

	/**
	 * Configures one inflated chart view for a type: the title texts, a stem renderer, disabled
	 * zoom and built-in highlighting, the custom gesture handling, and the axes.
	 */
	private void setupChart(View view, final Sensor.Type type) {
		((TextView)view.findViewById(R.id.txt_sensor)).setText(type.getNameRes(getContext()));
		((TextView)view.findViewById(R.id.txt_sensor_dot)).setVisibility(GONE);
		((TextView)view.findViewById(R.id.txt_sensor_unit)).setText("");

		LineChart mChart = (LineChart) view.findViewById(R.id.chart_line);
		mChart.setRenderer(new CustomStemLineRenderer(mChart, mChart.getAnimator(), mChart.getViewPortHandler()));

		mChart.setDescription(null);
		mChart.setNoDataText("");

		// enable dragging
		mChart.setDragEnabled(true);

		// Highlighting by tap or drag is turned off so that only the long-press logic in
		// handleGesture can select a value.
		mChart.setHighlightPerTapEnabled(false);
		mChart.setHighlightPerDragEnabled(false);

		mChart.setMarker(new CustomMarkerView(getContext(), R.layout.view_detail_charts_marker));
		mChart.setDrawMarkers(true);

		mChart.setDrawBorders(false);

		mChart.setPinchZoom(false);
		mChart.setScaleEnabled(false);
		mChart.setDoubleTapToZoomEnabled(false);
		mChart.setMinOffset(0);
		// Fixed offsets of left 0, top 20, right 15 and bottom 10 replace the chart's own offset
		// calculation.
		mChart.setViewPortOffsets(0, 20, 15, 10);

		mChart.setOnChartGestureListener(new OnChartGestureListener() {

			// The handler is created on the thread that runs setupChart, which postSetupChart
			// makes the main thread. It delays the long-press check.
			private final Handler handler = new Handler();
			private Runnable pendingRunnable;

			@Override
			public void onChartScale(MotionEvent me, float x, float y) {

			}

			// A tap that ends a long press is not treated as a sensor click.
			@Override
			public void onChartSingleTapped(MotionEvent me) {
				if (chartListener != null && !longPressed) chartListener.onSensorClick(type);
			}

			@Override
			public void onChartLongPressed(MotionEvent me) {

			}

			@Override
			public void onChartDoubleTapped(MotionEvent me) {

			}

			// Ending the gesture cancels a long-press check that has not fired yet, so a short
			// touch never enters highlight mode.
			@Override
			public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
				try {
					handler.removeCallbacks(pendingRunnable);
				} catch (Exception e) {
				}
			}

			// Each new gesture clears the shared flags and cancels the previous check. It then
			// schedules a check that enters highlight mode if no translate has set scrolling
			// within 600 ms.
			@Override
			public void onChartGestureStart(final MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
				scrolling = false;
				longPressed = false;
				dragging = false;
				try {
					handler.removeCallbacks(pendingRunnable);
				} catch (Exception e) {
				}
				// Handle Long Touch for Highlighting Mode
				pendingRunnable = new Runnable() {
					// Passes zero distances, so handleGesture highlights the value under the
					// original touch point.
					public void run() {
						// Is user scrolling ?
						if (!scrolling && !mChart.isEmpty()) {
							longPressed = true;
							handleGesture(me, 0, 0);
						}
					}
				};
				handler.postDelayed(pendingRunnable, 600);
			}

			// A fling ends highlight mode and marks the gesture as a drag, so later translates in
			// it neither highlight nor raise another swipe.
			@Override
			public void onChartFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				longPressed = false;
				dragging = true;
			}

			@Override
			public void onChartTranslate(MotionEvent me, float distanceX, float distanceY) {
				handleGesture(me, distanceX, distanceY);
			}

			// Handles both the delayed long-press callback and every translate. It either
			// highlights the nearest value or turns the movement into one swipe for the gesture.
			private void handleGesture(MotionEvent me, float distanceX, float distanceY) {
				if (mChart.isEmpty()) {
					return;
				}
				// Highlight mode stays on only while DeviceChartActivity.isLongPress still holds
				// for the event, or while the two distances sum to zero. For example, 3 and -3
				// keep it on, while 4 and 0 turn it off.
				boolean highlightMode = longPressed && !dragging;
				if (highlightMode) {
					if (!DeviceChartActivity.isLongPress(me)) {
						if (distanceX + distanceY == 0) {
							highlightMode = true;
						} else {
							highlightMode = false;
						}
					}
				}
				ILineDataSet dataSet = mChart.getData().getDataSetByIndex(0);
				int minPosition = (int) dataSet.getXMin();
				int maxPosition = (int) dataSet.getXMax();
				// Marks movement, so a pending long-press check that runs afterwards does nothing.
				scrolling = true;
				// Get selected X
				MPPointD point = mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(me.getX(), me.getY());
				// In highlight mode, touches whose chart x falls more than 2 outside the first
				// set's x-range are ignored. With data on x 0..23, touches at x ≤ -2 or x ≥ 25
				// return early.
				if (highlightMode && (!(point.x > minPosition - 2) || !(point.x < maxPosition + 2))) {
					return;
				}
				Highlight h = mChart.getHighlightByTouchPoint(me.getX(), me.getY());
				if (h == null) {
					return;
				}

				h.getX();
				mChart.getXChartMin();
				mChart.getLowestVisibleX();
				mChart.getXChartMax();
				mChart.getHighestVisibleX();

				// A swipe direction is asked for only when the gesture is neither already a drag
				// nor highlighting. Zero means no swipe.
				int dragDirection = 0;
				if (!dragging && !highlightMode) {
					dragDirection = DeviceChartActivity.getDragDirection(mChart, distanceX, distanceY);
				}

				// Highlight nearest point if not dragging
				if (dragDirection == 0 && highlightMode) {
					// The highlight uses the touch point moved by the translate distance.
					mChart.highlightValue(mChart.getHighlightByTouchPoint(me.getX() + distanceX, me.getY() + distanceY));
				} else if (dragDirection != 0) {
					// Setting dragging here means each gesture reports at most one swipe. A
					// direction of -1 gives onSwipeLeft and any other non-zero value gives
					// onSwipeRight.
					dragging = true;
					if (chartListener != null) {
						if (dragDirection == -1) {
							chartListener.onSwipeLeft();
						} else {
							chartListener.onSwipeRight();
						}
					}
				}
			}
		});

		// Swipes on the surrounding container are forwarded to the same listener callbacks as
		// swipes detected on the chart.
		view.findViewById(R.id.view_chart_container).setOnTouchListener(new SwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				if (chartListener != null) chartListener.onSwipeRight();
			}

			@Override
			public void onSwipeLeft() {
				if (chartListener != null) chartListener.onSwipeLeft();
			}
		});

		final XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);
		xAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.textGrayLight));
		xAxis.setTextSize(10f);
		// The x axis starts at index 0, which matches the x values the build methods assign from
		// list positions.
		xAxis.setAxisMinimum(0f);
		xAxis.setAxisLineWidth(1f);
		xAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.divider));
		xAxis.setValueFormatter(new CustomDateValueFormatter());
		mChart.setXAxisRenderer(new CustomXAxisRenderer(mChart.getViewPortHandler(), mChart.getXAxis(), mChart.getRendererXAxis().getTransformer()));

		// Only the left axis is shown. It has grid lines but no axis line, and every data set
		// built here depends on it.
		final YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawGridLines(true);
		leftAxis.setXOffset(7f);
		leftAxis.setCenterAxisLabels(false);
		leftAxis.setGridColor(ContextCompat.getColor(getContext(), R.color.divider));
		leftAxis.setGridLineWidth(1f);
		leftAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.textGrayLight));
		mChart.getAxisRight().setEnabled(false);
		mChart.getLegend().setEnabled(false);


		CustomYAxisRenderer yRenderer = new CustomYAxisRenderer(mChart.getViewPortHandler(), mChart.getAxisLeft(), mChart.getRendererLeftYAxis().getTransformer(), false);
		mChart.setRendererLeftYAxis(yRenderer);
		// Forces three labels spread evenly across the left axis range.
		yRenderer.setLabelCount(3, true);

		mChart.invalidate();

		// A tap on the title area also reports the sensor click, with no long-press check.
		view.findViewById(R.id.layout_txt_sensor).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (chartListener != null) chartListener.onSensorClick(type);
			}
		});
	}

	/**
	 * Month ranges get a colored band between the Min and Max lines. The threshold-colored fill
	 * from Min up to the axis top is painted over with white above Max (set 1) and below the Cover
	 * set (set 3, the same points as Min). It relies on the four-set layout from
	 * buildWeekMonthData.
	 */
	private void styleDataSets(final Sensor.Type type, final DeviceChartActivity.ChartRange range, final LineChart chart, Thresholds thresholds) {
		LineDataSet set = (LineDataSet) chart.getData().getDataSetByIndex(0);
		LineDataSet maxSet = (LineDataSet) chart.getData().getDataSetByIndex(1);
		LineDataSet coverSet = (LineDataSet) chart.getData().getDataSetByIndex(3);

		// Only this branch reads sets 1 and 3; for the other ranges only set 0's fill is turned
		// off.
		if (range == DeviceChartActivity.ChartRange.MONTH) {
			// Reads the axis bounds set earlier in updateCharts. levelMax is the level at the axis
			// minimum and levelMin the level at the axis maximum.
			final float max = chart.getAxisLeft().getAxisMinimum();
			final float min = chart.getAxisLeft().getAxisMaximum();
			final ThresholdData td = thresholds.getDataFor(type);
			final Thresholds.Level levelMax = td.getLevelForValue(max);
			final Thresholds.Level levelMin = td.getLevelForValue(min);


			// A gradient is built only when the two axis ends fall in different threshold levels.
			// Otherwise one level color fills the band.
			if (levelMax != levelMin) {
				set.setFillDrawable(DeviceChartActivity.createThresholdGradient(type, min, max, levelMax, levelMin, td, colorByLevel));
			} else {
				set.setFillColor(colorByLevel.get(levelMax.getColor(type)));
			}
			// Fill alpha 80 of 255 keeps the threshold color light behind the lines.
			set.setFillAlpha(80);

			set.setDrawFilled(true);
			set.setFillFormatter(new IFillFormatter() {
				@Override
				public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider dataProvider) {
					return chart.getAxisLeft().getAxisMaximum();
				}
			});

			// An opaque white fill from Max up to the axis maximum hides the colored fill above
			// the highest values.
			maxSet.setFillColor(Color.WHITE);
			maxSet.setFillAlpha(255);

			maxSet.setDrawFilled(true);
			maxSet.setFillFormatter(new IFillFormatter() {
				@Override
				public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider dataProvider) {
					return chart.getAxisLeft().getAxisMaximum();
				}
			});

			// An opaque white fill from the Cover line down to the axis minimum hides the area
			// under the lowest values.
			coverSet.setFillColor(Color.WHITE);
			coverSet.setFillAlpha(255);

			coverSet.setDrawFilled(true);
			coverSet.setFillFormatter(new IFillFormatter() {
				@Override
				public float getFillLinePosition(ILineDataSet iLineDataSet, LineDataProvider dataProvider) {
					return chart.getAxisLeft().getAxisMinimum();
				}
			});

		} else {
			set.setDrawFilled(false);
		}
	}

	/**
	 * For week/month data, where sets 0 and 1 hold one entry per x, the same x is highlighted on
	 * both Min and Max. Otherwise only set 0 is highlighted.
	 */
	private void highlightValue(float xPosition, LineChart chart) {

		// When there is no second set the lookup throws; the exception is logged and control falls
		// through to the single highlight.
		try {
			// If the min and max datasets have the same entry count, highlight both values
			if (chart.getData().getDataSetByIndex(1).getEntryCount() == chart.getData().getDataSetByIndex(0).getEntryCount()) {
				Highlight highlight = new Highlight(xPosition, 0, 0);
				Highlight highlight2 = new Highlight(xPosition, 1, 0);
				chart.highlightValues(new Highlight[]{highlight, highlight2});

				return;
			}
		} catch (Exception e) {
			Logger.e(e);
		}

		chart.highlightValue(xPosition, 0);
	}

	/**
	 * Sorts ascending by each type's sort number for the given connection state. Collections.sort
	 * is stable, so types with equal numbers keep their input order; for numbers 3 and 1, the
	 * compare result is 2 and the second type comes first.
	 */
	public void sortSensorTypes(Sensor.Type[] sensorTypes, final boolean connected) {
		sortedSensorTypes = new ArrayList<>(Arrays.asList(sensorTypes));
		Collections.sort(sortedSensorTypes, new Comparator<Sensor.Type>() {
			@Override
			public int compare(Sensor.Type lhs, Sensor.Type rhs) {
				return lhs.getSensorSortNumber(connected) - rhs.getSensorSortNumber(connected);

			}
		});
	}

	/**
	 * Builds views only on the first call after types are sorted, and returns whether it did. If
	 * no types are sorted yet it adds nothing but still returns true, and a later call tries
	 * again.
	 */
	public boolean addChartViews() {
		if (chartHolders.isEmpty()) {
			final LayoutInflater inflater = LayoutInflater.from(getContext());
			for (Sensor.Type type : sortedSensorTypes) {
				// Each holder starts without data, so updateCharts shows the no-data state for a
				// type until a build method fills it.
				chartHolders.put(type, new SensorChartHolder(type, null));

				// The tag lets a view be matched back to its sensor type.
				final View sensorView = inflater.inflate(R.layout.item_main_devices_chart, null);
				sensorView.setTag(type);
				addView(sensorView);
				sensorViews.put(type, sensorView);
				postSetupChart(type, sensorView);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets a label count of 0 on each chart's x axis; it needs a view for every sorted type.
	 */
	public void resetXAxis() {
		if (!sensorViews.isEmpty()) {
			for (Sensor.Type type : sortedSensorTypes) {
				((LineChart) sensorViews.get(type).findViewById(R.id.chart_line)).getXAxis().setLabelCount(0, true);
			}
		}
	}

	public View getSensorView(Sensor.Type type) {
		return sensorViews.get(type);
	}

	/**
	 * Empties every chart, restores a fresh renderer, clears the highlight and hides the no-data
	 * text. Any exception stops the loop, so later types stay as they were.
	 */
	public void clearCharts(DeviceChartActivity.ChartRange range) {
		try {
			for (Sensor.Type type : sortedSensorTypes) {
				final View sensorViewV = sensorViews.get(type);
				LineChart clearChart = (LineChart) sensorViewV.findViewById(R.id.chart_line);

				if (clearChart.getData() != null) {
					for (ILineDataSet set : clearChart.getData().getDataSets()) {
						if (set.getEntryCount() > 0) {
							set.clear();
							// Before the viewport is animated to x -1 over 500 ms, a synthetic
							// ACTION_DOWN at (0,0) is passed through the chart's touch handling.
							clearChart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
							clearChart.moveViewToAnimated(-1F, 0f, YAxis.AxisDependency.LEFT, 500);
						}
					}
				}
				// A new renderer replaces the one set in setupChart.
				clearChart.setRenderer(new CustomStemLineRenderer(clearChart, clearChart.getAnimator(), clearChart.getViewPortHandler()));
				clearChart.highlightValue(null);
				setNoDataVisible(false, sensorViewV, range);
				if (clearChart.getData() != null) {
					clearChart.getData().notifyDataChanged();
				}
				clearChart.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}


	/**
	 * Shows or hides the loading indicator on every chart, once views exist.
	 */
	public void setLoading(boolean show) {
		if (!sensorViews.isEmpty()) {
			for (Sensor.Type type : sortedSensorTypes) {
				getSensorView(type).findViewById(R.id.load_chart).setVisibility(show ? VISIBLE : GONE);
			}
		}
	}

	/**
	 * Picks the no-data string for the range by resource name. For example, HOUR looks up
	 * detail_chart_no_data_hour.
	 */
	public void setNoDataVisible(boolean visible, View sensorViewV, DeviceChartActivity.ChartRange range) {
		TextView txtNoData = (TextView) sensorViewV.findViewById(R.id.txt_chart_nodata);
		if (visible) {
			// If no resource has that name, getIdentifier returns 0 and setText throws, so the
			// hour text is used instead.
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
	 * Errors are logged and stop the loop, leaving later charts unchanged.
	 */
	public void updateNoDataState(boolean visible, DeviceChartActivity.ChartRange range) {
		try {
			for (Sensor.Type type : sortedSensorTypes) {
				final View sensorView = sensorViews.get(type);
				setNoDataVisible(visible, sensorView, range);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public void updateDateFormat(DeviceChartActivity.ChartRange range, Calendar calendar) {
		// Each chart's x formatter must be the CustomDateValueFormatter set in setupChart, or the
		// cast throws and the remaining charts are skipped.
		try {
			for (Sensor.Type type : sortedSensorTypes) {
				LineChart chart = (LineChart) getSensorView(type).findViewById(R.id.chart_line);
				((CustomDateValueFormatter) chart.getXAxis().getValueFormatter()).setupDeviceChart(getContext(), calendar, range);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * The single listener is shared by all charts; passing null silences swipe and click reports.
	 */
	public void setSensorChartListener(SensorChartListener listener) {
		this.chartListener = listener;
	}

	/**
	 * Applies each type's held data to its chart, or shows no data if the holder is empty. A type
	 * without a holder, or any other error, is logged and stops the loop.
	 */
	public void updateCharts(Calendar calendar, DeviceChartActivity.ChartRange range, UserSettings userSettings,
	                         Thresholds thresholds) {

		try {
			for (Sensor.Type type : sortedSensorTypes) {
				View sensorViewV = getSensorView(type);
				LineChart chart = (LineChart) sensorViewV.findViewById(R.id.chart_line);
				SensorChartHolder chartHolder = chartHolders.get(type);

				if (chartHolder.chartData != null) {
					sensorViewV.findViewById(R.id.load_chart).setVisibility(GONE);
					sensorViewV.findViewById(R.id.txt_chart_nodata).setVisibility(GONE);

					// The x label count is one more than the maximum index, so an index range of
					// 0..23 gets 24 labels.
					chart.setData(chartHolder.chartData);
					((CustomXAxisRenderer) chart.getRendererXAxis()).setLabelCount(DeviceChartActivity.maxIndexFor(calendar, range) + 1, true);

					String sensorUnit = userSettings.getSensorUnit(type.getCode());

					((TextView) sensorViewV.findViewById(R.id.txt_sensor)).setText(getContext().getString(type.getNameRes(getContext())));
					((TextView) sensorViewV.findViewById(R.id.txt_sensor_dot)).setVisibility(VISIBLE);
					((TextView) sensorViewV.findViewById(R.id.txt_sensor_unit)).setText(sensorUnit);
					// The axis bounds must be set before styleDataSets, whose month fill reads
					// them. The month maximum comes from the Max set, and every other range uses
					// set 0.
					chart.getXAxis().setAxisMaximum(DeviceChartActivity.maxIndexFor(calendar, range));
					chart.getAxisLeft().setAxisMinimum(DeviceChartActivity.axisMinValue(chartHolder.chartData.getDataSetByIndex(0).getYMin()));
					chart.getAxisLeft().setAxisMaximum(DeviceChartActivity.axisMaxValue(chartHolder.chartData.getDataSetByIndex(range == DeviceChartActivity.ChartRange.MONTH ? 1 : 0).getYMax()));

					// Styling runs after setData, because it reads the sets from the chart's data.
					styleDataSets(type, range, chart, thresholds);
					// Highlights the last x in the data, so the newest value is shown when the
					// chart opens.
					highlightValue(chartHolder.chartData.getXMax(), chart);
					// The visible range spans the whole axis, from 0 to the maximum index.
					chart.setVisibleXRange(0, DeviceChartActivity.maxIndexFor(calendar, range));

					chart.getData().notifyDataChanged();
					chart.notifyDataSetChanged();
					chart.invalidate();
				} else {
					showNoData(type, range);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Errors are logged and stop the loop, leaving later charts unchanged.
	 */
	public void showNoDataAll(DeviceChartActivity.ChartRange range) {
		try {
			for (Sensor.Type type : sortedSensorTypes) {
				showNoData(type, range);
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Removing the data and hiding the loader leaves only the range's no-data text visible.
	 */
	public void showNoData(Sensor.Type type, DeviceChartActivity.ChartRange range) {
		final View sensorView = getSensorView(type);
		LineChart chart = (LineChart) sensorView.findViewById(R.id.chart_line);
		chart.setData(null);
		sensorView.findViewById(R.id.load_chart).setVisibility(View.GONE);
		setNoDataVisible(true, sensorView, range);
	}

	/**
	 * Builds one data set per type from hourly or daily samples, storing it in that type's holder
	 * without drawing. It returns false on null history or on any exception; holders filled before
	 * the exception keep their new data.
	 */
	public boolean buildHourDayData(NewSensorHourDayData history, DeviceChartActivity.ChartRange range, Calendar cal,
	                                UserSettings userSettings) {
		if (history == null) return false;
		try {
			for (Sensor.Type type : sortedSensorTypes) {
				final ArrayList<Entry> values = new ArrayList<>();
				final ArrayList<Integer> lineColors = new ArrayList<>();

				// x is the list index, so null samples leave gaps. Samples [a, null, c] give
				// entries at x 0 and 2.
				for (int x = 0; x < history.getData().size(); x++) {
					NewSensorHourDayData.Data dataHour = history.getData().get(x);
					if (dataHour != null) {
						final Sensor sensor = dataHour.getSensor(type);
						final float val = sensor.getValue();
						// Each entry carries the user-formatted value as its data object.
						Entry entry = new Entry(x, val);
						entry.setData(userSettings.getFormattedValue(type.getCode(), val));
						values.add(entry);
						// Circle colors run in step with the entries, one per non-null sample,
						// colored by its level.
						lineColors.add(colorByLevel.get(sensor.getColorLevel()));
					}
				}
				LineDataSet set = new LineDataSet(values, "Line");
				set.setAxisDependency(YAxis.AxisDependency.LEFT);
				set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set.setLineWidth(1.2f);
				set.setColor(Color.BLACK);
				set.setDrawCircles(true);
				set.setDrawCircleHole(false);

				// Hour charts use a smaller circle radius than day charts.
				set.setCircleRadius(range == DeviceChartActivity.ChartRange.HOUR ? 2.2f : 2.8f);
				set.setDrawValues(false);

				set.setDrawHorizontalHighlightIndicator(false);
				set.setHighlightLineWidth(1.5f);
				set.setCircleColors(lineColors);

				LineData data = new LineData(set);
				chartHolders.get(type).update(data, range, cal);
			}
			return true;
		} catch (Exception e) {
			Logger.e(e);
		}
		return false;
	}

	/**
	 * Builds four sets per type from weekly or monthly min/max/avg items, in the order Min, Max,
	 * Avg, Cover. styleDataSets, highlightValue and updateCharts rely on those indices. Null
	 * history throws and returns false.
	 */
	public boolean buildWeekMonthData(NewSensorWeekMonthData history, DeviceChartActivity.ChartRange range, Calendar cal, UserSettings userSettings) {
		try {

			for (Sensor.Type type : sortedSensorTypes) {

				final ArrayList<Entry> values = new ArrayList<>();
				final ArrayList<Entry> valuesMin = new ArrayList<>();
				final ArrayList<Entry> valuesMax = new ArrayList<>();
				final ArrayList<Integer> lineColorsMin = new ArrayList<>();
				final ArrayList<Integer> lineColorsMax = new ArrayList<>();


				for (int x = 0; x < history.getData().size(); x++) {
					NewSensorWeekMonthData.Data dataW = history.getData().get(x);
					// Null samples are skipped and their x index is left empty in all sets.
					if (dataW == null) continue;
					NewSensorWeekMonthData.DataItem dataItem = dataW.getItem(type);
					Entry entryMin = new Entry(x, dataItem.getMin());
					entryMin.setData(userSettings.getFormattedValue(type.getCode(), dataItem.getMin()));
					lineColorsMin.add(colorByLevel.get(dataItem.getMinColor()));
					valuesMin.add(entryMin);

					Entry entryMax = new Entry(x, dataItem.getMax());
					entryMax.setData(userSettings.getFormattedValue(type.getCode(), dataItem.getMax()));
					lineColorsMax.add(colorByLevel.get(dataItem.getMaxColor()));
					valuesMax.add(entryMax);

					// Only average entries carry the "Avg: " prefix in their formatted text.
					Entry entryAvg = new Entry(x, dataItem.getAvg());
					String avgText = userSettings.getFormattedValue(type.getCode(), dataItem.getAvg());
					entryAvg.setData("Avg: " + avgText);
					values.add(entryAvg);
				}
				LineDataSet setMin = new LineDataSet(valuesMin, "Min");
				setMin.setAxisDependency(YAxis.AxisDependency.LEFT);
				setMin.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				setMin.setLineWidth(1.2f);
				setMin.setColor(Color.BLACK);
				setMin.setDrawCircles(true);
				setMin.setDrawCircleHole(false);

				setMin.setCircleRadius(2.8f);
				setMin.setDrawValues(false);

				setMin.setDrawHorizontalHighlightIndicator(false);
				setMin.setHighlightLineWidth(1.5f);
				setMin.setCircleColors(lineColorsMin);


				LineDataSet setMax = new LineDataSet(valuesMax, "Max");
				setMax.setAxisDependency(YAxis.AxisDependency.LEFT);
				setMax.setMode(LineDataSet.Mode.CUBIC_BEZIER);

				setMax.setLineWidth(1.2f);
				setMax.setColor(Color.BLACK);
				setMax.setDrawCircles(true);
				setMax.setDrawCircleHole(false);

				setMax.setCircleRadius(2.8f);
				setMax.setDrawValues(false);

				setMax.setDrawHorizontalHighlightIndicator(false);
				setMax.setHighlightLineWidth(1.5f);
				setMax.setCircleColors(lineColorsMax);


				//avg
				final float radius = UiUtils.dpToPx(getContext(), 2);
				// The average line is dashed, with dash and gap each 2 dp, and has no circles but
				// a dashed black highlight line.
				LineDataSet setAvg = new LineDataSet(values, "Avg");
				setAvg.setAxisDependency(YAxis.AxisDependency.LEFT);
				setAvg.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				setAvg.setLineWidth(1.0f);
				setAvg.enableDashedLine(radius, radius, 0.0f);
				setAvg.setColor(Color.BLACK);
				setAvg.setCircleRadius(2.8f);
				setAvg.setDrawCircles(false);
				setAvg.setDrawValues(false);

				setAvg.setDrawHorizontalHighlightIndicator(false);
				setAvg.setHighlightLineWidth(1.0f);
				setAvg.setHighLightColor(Color.BLACK);
				setAvg.enableDashedHighlightLine(radius, radius, 0.0f);

				// The cover set shares the Min entry list. It draws no circles or highlight lines
				// and exists only to carry the white fill below Min in month styling.
				LineDataSet setCover = new LineDataSet(valuesMin, "Cover");
				setCover.setAxisDependency(YAxis.AxisDependency.LEFT);
				setCover.setMode(LineDataSet.Mode.CUBIC_BEZIER);

				setCover.setLineWidth(1.0f);
				setCover.setColor(Color.BLACK);
				setCover.setDrawCircles(false);

				setCover.setDrawValues(false);

				setCover.setDrawHighlightIndicators(false);


				// Set order here fixes the indices read elsewhere: 0 Min, 1 Max, 2 Avg, 3 Cover.
				LineData data = new LineData(setMin, setMax, setAvg, setCover);
				chartHolders.get(type).update(data, range, cal);
			}
			return true;
		} catch (Exception e) {
			Logger.e(e);
		}
		return false;
	}

	/**
	 * Receives swipes from the charts and their containers, and sensor selections from chart taps
	 * or title taps.
	 */
	public interface SensorChartListener {

		void onSwipeLeft();

		void onSwipeRight();

		void onSensorClick(Sensor.Type selectedType);
	}

	/**
	 * Keeps one type's latest built data together with the range and calendar it was built for.
	 */
	public static class SensorChartHolder implements Serializable {

		public Sensor.Type sensorType;
		/**
		 * Transient, so a deserialized holder has null data and updateCharts would show no data
		 * for it.
		 */
		public transient LineData chartData;
		public DeviceChartActivity.ChartRange range;
		public Calendar calendar;

		public SensorChartHolder(Sensor.Type type, LineData data) {
			this.sensorType = type;
			this.chartData = data;
		}

		/**
		 * Replaces the data, range and calendar together; the chart changes only when updateCharts
		 * runs.
		 */
		public void update(LineData data, DeviceChartActivity.ChartRange range, Calendar calendar) {
			this.chartData = data;
			this.range = range;
			this.calendar = calendar;
		}
	}
}
