/*
 * Shows a modal with month, day and year wheels and returns the chosen date to the caller as a
 * Calendar. onCreate reads an optional default date, optional min and max bounds and a fixed-day
 * flag from the launching Intent. Every wheel change runs onItemSelected, which rebuilds a date
 * from all three wheels, clamps it to the bounds, stores it in selectedDate and snaps the wheels
 * back to it through updateViews. updateViews uses the wheels, so setupContent must have created
 * them before onCreate calls it. confirmAndClose returns selectedDate under
 * "result_selected_date".
 */
package com.ixlevik.air.app.screens.base.modal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.util.DateUtils;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ModalDatePickerActivity extends BaseModalActivity implements WheelPicker.OnItemSelectedListener {
    private Calendar defaultDate;
    /**
     * Optional bounds taken from the Intent; null means that side is unbounded. Their time fields
     * are zeroed in onCreate so they compare by day only.
     */
    private Calendar maxDate, minDate;
    /**
     * When true, the day wheel is hidden and every selection keeps defaultDate's day of month.
     */
    private boolean fixedDay;

    /**
     * Starts as the current moment and is used when no default date is passed; onCreate zeroes its
     * time of day.
     */
    private Calendar selectedDate = Calendar.getInstance();

    private WheelPicker monthPicker;
    private WheelDayPicker dayPicker;
    private WheelYearPicker yearPicker;

    // ------------------------------------------------------------------------------------- INIT
    private void clearTimeFields(Calendar calendar){
        // Zeroing hour, minute, second and millisecond makes compareTo against the bounds depend
        // only on the calendar day, not on when the screen was opened.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void updateViews(){
        if (fixedDay) dayPicker.setVisibility(View.GONE);

        // Set the selected values on views
        monthPicker.setSelectedItemPosition(selectedDate.get(Calendar.MONTH));
        yearPicker.setSelectedYear(selectedDate.get(Calendar.YEAR));
        dayPicker.setYear(selectedDate.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based and matches the month list position, for example March is 2.
        // The day wheel takes a 1-based month, so it is given 3.
        dayPicker.setMonth(selectedDate.get(Calendar.MONTH) + 1);
        dayPicker.setSelectedDay(selectedDate.get(Calendar.DAY_OF_MONTH));

        // Logs each selection that is applied to the wheels.
        Logger.log(this, DateUtils.formatDate(selectedDate));
    }

    @Override protected void setupContent(){
        super.setupContent();

        // Inflates the layout with the app theme wrapped around the application context.
        final Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_base_datepicker, contentView);

        monthPicker = (WheelPicker) findViewById(R.id.wheel_month_picker);
        dayPicker = (WheelDayPicker) findViewById(R.id.wheel_day_picker);
        yearPicker = (WheelYearPicker) findViewById(R.id.wheel_year_picker);

        // Set data on pickers
        final List<String> months = Arrays.asList(DateFormatSymbols.getInstance().getShortMonths());
        // Short month names for the default locale, in Calendar.MONTH order, so a wheel position
        // is also the month value.
        monthPicker.setData(months);

        // Listen to value changes
        monthPicker.setOnItemSelectedListener(this);
        dayPicker.setOnItemSelectedListener(this);
        yearPicker.setOnItemSelectedListener(this);
    }

    // ---------------------------------------------------------------------------------- LISTENERS
    @Override
    protected void confirmAndClose() {
        final Intent result = new Intent();
        // Calendar is Serializable, so the whole object goes into the result extra.
        result.putExtra("result_selected_date", selectedDate);
        setResult(RESULT_OK, result);
        finish();
    }

    // WheelPicker listener
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Get a comparable value
        Calendar newSelectedDate = Calendar.getInstance();
        clearTimeFields(newSelectedDate);
        // The day is set to 1 before month and year change so the lenient Calendar cannot roll
        // over. Example: today is Jan 31, and switching to February with day 31 still set would
        // give March 3.
        newSelectedDate.set(Calendar.DAY_OF_MONTH, 1);
        newSelectedDate.set(Calendar.MONTH, monthPicker.getCurrentItemPosition());
        newSelectedDate.set(Calendar.YEAR, yearPicker.getCurrentYear());
        // Clamps the wheel's day to the month's length. Example: day 31 with April (30 days) gives
        // April 30, and day 30 with February 2023 gives Feb 28. The bounds are cloned, not
        // assigned, so the later fixed-day set cannot change maxDate or minDate. The min check
        // runs after the max check, so it wins if the bounds cross.
        if (newSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH) < dayPicker.getCurrentDay())
            // Day selected is higher than max day for the month. set to the month's last
            newSelectedDate.set(Calendar.DAY_OF_MONTH, newSelectedDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        else
            newSelectedDate.set(Calendar.DAY_OF_MONTH, dayPicker.getCurrentDay());

        // Respect max date limit
        if (maxDate != null && newSelectedDate.compareTo(maxDate) > 0)
            newSelectedDate = (Calendar) maxDate.clone();

        // Respect min date limit
        if (minDate != null && newSelectedDate.compareTo(minDate) < 0)
            newSelectedDate = (Calendar) minDate.clone();

        // Respect fixed day (set selected day to the default one)
        if (fixedDay) newSelectedDate.set(Calendar.DAY_OF_MONTH, defaultDate.get(Calendar.DAY_OF_MONTH));

        // Save new state
        selectedDate = (Calendar) newSelectedDate.clone();
        // Writing the clamped value back through updateViews also snaps the wheels away from a
        // choice outside the bounds.
        updateViews();
    }

    // ---------------------------------------------------------------------------- LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each extra may be missing, which leaves that field null.
        final Calendar defaultDate = (Calendar) getIntent().getSerializableExtra("extra_default_date");
        final Calendar maxDate = (Calendar) getIntent().getSerializableExtra("extra_max_date");
        final Calendar minDate = (Calendar) getIntent().getSerializableExtra("extra_min_date");
        this.defaultDate = defaultDate;
        this.maxDate = maxDate;
        this.minDate = minDate;
        fixedDay = getIntent().getBooleanExtra("extra_fixed_day", false);

        // The default is cloned so that clearing its time fields leaves the Intent's object
        // unchanged.
        if (defaultDate != null) selectedDate = (Calendar) defaultDate.clone();
        clearTimeFields(selectedDate);
        if (maxDate != null) clearTimeFields(maxDate);
        if (minDate != null) clearTimeFields(minDate);

        // The bounds are applied only in onItemSelected, so the first selection is shown exactly
        // as passed in.
        updateViews();
    }
}
