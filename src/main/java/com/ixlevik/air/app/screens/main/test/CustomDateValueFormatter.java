/*
 * Turns a chart x value into an axis label. It rounds the value to an index, adds that many hours,
 * days or minutes to a stored base calendar, and gives a date pattern only at selected indices; at
 * the other indices the pattern stays empty. setupDeviceChart or setupNewDeviceChart must run
 * first to set the base time, the context, the range and rangeOffset. Until then timeRange is null
 * and the base time is formatted with an empty pattern.
 */
package com.ixlevik.air.app.screens.main.test;

import android.content.Context;
import android.text.format.DateFormat;

import app.transmit.Logger;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.ixlevik.air.app.screens.device.DeviceChartActivity;
import com.ixlevik.air.ui.main.devices.NewDeviceChartActivity;
import com.ixlevik.air.util.DateUtils;

import java.util.Calendar;

public class CustomDateValueFormatter extends ValueFormatter
{

	private Calendar ca;
	private DeviceChartActivity.ChartRange timeRange;
	private int rangeOffset;
	private Context context;
	private NewDeviceChartActivity.Range newTimeRange;
		
	public CustomDateValueFormatter()
	{
		ca = Calendar.getInstance();
	}
	
	@Override
	public String getFormattedValue(float value)
	{
		int pos = Math.round(value);

		Calendar cal = Calendar.getInstance();
		cal.setTime(ca.getTime());

		String format = "";

		String day;

		if (timeRange != null) {
			switch (timeRange) {
				case DAY:
					cal.add(Calendar.HOUR, pos);

					// In the DAY range a label appears every third hour. An index equal to
					// rangeOffset gives an empty string. Multiples of 12 give "12A" at 0 and "12P"
					// otherwise, so 12 and 24 both give "12P". An index of 6 gets the pattern "h".
					if (pos == 0 || pos == rangeOffset || pos % 3 == 0) {
						if (pos == rangeOffset) {
							return "";
						} else if (pos % 12 == 0) {
							day = String.valueOf(12);
							return day + (pos == 0 ? "A" : "P");
						}
						format = "h";
					}
					break;
				case MONTH:
					cal.add(Calendar.DAY_OF_MONTH, pos + 0);

					// In the MONTH range only every seventh day gets a day number: index 14 is
					// labelled and 15 is not.
					if (pos % 7 == 0) {
						format = "d";
					}
					break;
				case HOUR:
					cal.add(Calendar.MINUTE, pos);

					// In the HOUR range labels appear at 0, at rangeOffset, and every tenth minute
					// before rangeOffset. A null context falls back to the 24-hour pattern.
					if (pos == 0 || pos == rangeOffset || pos < rangeOffset && pos % 10 == 0) {

						if (context != null && !DateFormat.is24HourFormat(context)) {
							format = "h:mm";
						} else {
							format = "H:mm";
						}
					}
					break;
			}

		}

		try	
		{
			return DateUtils.formatDateWithFallback(context, cal, format, true).toUpperCase();
		}
		catch (Exception ex)
		{
			Logger.e(ex);
			// If formatting fails, the bare pattern is returned, for example "h".
			return format;
		}
	}

	public void setupDeviceChart(Context context, Calendar ca, DeviceChartActivity.ChartRange timeRange) {
		this.context = context;
		this.ca.setTime(ca.getTime());
		this.timeRange = timeRange;
		// The offset is computed from the copied calendar, so later changes to the caller's
		// Calendar do not affect it.
		rangeOffset = DeviceChartActivity.getIndexForDate(this.ca, timeRange);

	}

	public void setupNewDeviceChart(Context context, Calendar ca, NewDeviceChartActivity.Range timeRange) {
		this.context = context;
		this.ca.setTime(ca.getTime());
		this.newTimeRange = timeRange;
		// The labels are chosen by timeRange; both range enums have the same constants.
		this.timeRange = timeRange == null ? null : DeviceChartActivity.ChartRange.valueOf(timeRange.name());
		// The offset comes from the new chart's own index logic, while the labels above follow the
		// mapped ChartRange.
		rangeOffset = NewDeviceChartActivity.getIndexForDate(this.ca, timeRange);
	}
}
