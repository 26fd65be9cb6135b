/*
 * Shows a modal with hour (12 to 11), minute and AM/PM wheels and returns the picked time as a
 * Calendar. onCreate reads an optional default time and a fixed-minute flag, and updateViews
 * applies them to the wheels. Each wheel change runs onItemSelected, which builds a Calendar from
 * today's date and the three wheel positions, stores it in selectedTime and re-syncs the wheels.
 * confirmAndClose returns selectedTime under "result_selected_time".
 */
package com.ixlevik.air.app.screens.base.modal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixlevik.air.app.screens.base.BaseModalActivity;
import com.ixlevik.air.util.DateUtils;
import com.uhooair.biz.R;

import app.transmit.Logger;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ModalTimePickerActivity extends BaseModalActivity implements WheelPicker.OnItemSelectedListener {
    private Calendar defaultTime;
    /**
     * When true, the minute wheel is greyed out and cannot be scrolled, so the minute stays at the
     * default time's minute.
     */
    private boolean fixedMinute;

    /**
     * Starts as the current moment and is used when no default time is passed; onCreate clears its
     * seconds.
     */
    private Calendar selectedTime = Calendar.getInstance();

    private WheelPicker hourPicker, minutePicker, amPmPicker;

    // --------------------------------------------------------------------------------------- INIT
    private void clearSeconds(Calendar calendar){
        // Only seconds and milliseconds are cleared; the date, hour and minute are kept.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void updateViews(){
        // updateViews runs on every selection, so the touch-swallowing listener is installed again
        // each time with the same effect.
        if (fixedMinute) {
            minutePicker.setItemTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textDisabled));
            // Swallow touches so the fixed minute can't be scrolled
            minutePicker.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) { return true; }
            });
        }

        // Set the selected values on views
        hourPicker.setSelectedItemPosition(selectedTime.get(Calendar.HOUR));
        // Wheel positions equal the Calendar values directly: minute 7 is position 7, and AM_PM is
        // 0 for AM and 1 for PM.
        minutePicker.setSelectedItemPosition(selectedTime.get(Calendar.MINUTE));
        amPmPicker.setSelectedItemPosition(selectedTime.get(Calendar.AM_PM));

        Logger.log(this, DateUtils.formatDate(selectedTime));
    }

    @Override protected void setupContent(){
        super.setupContent();

        final Context context = new ContextThemeWrapper(getApplicationContext(), R.style.uHoo_Theme);
        View.inflate(context, R.layout.modal_timepicker, contentView);

        hourPicker = (WheelPicker) findViewById(R.id.wheel_hour_picker);
        minutePicker = (WheelPicker) findViewById(R.id.wheel_minute_picker);
        amPmPicker = (WheelPicker) findViewById(R.id.wheel_ampm_picker);

        // Setup picker
        hourPicker.setCyclic(true);
        // Cyclic wheels wrap around, for example 59 to 00 and the last hour back to 12.
        minutePicker.setCyclic(true);

        // Set data on pickers
        final List<String> hours = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Position 0 shows "12", so positions line up with Calendar.HOUR (0–11). Example:
            // 12:30 PM has HOUR 0, which is the "12" entry, and 3 PM has HOUR 3, which is the "3"
            // entry.
            int hour = i > 0 ? i : 12;
            hours.add(String.valueOf(hour));
        }
        hourPicker.setData(hours);

        final List<String> minutes = new ArrayList<>();
        // Minute labels are zero-padded ("00" to "59") and the position equals the minute.
        for (int i = 0; i < 60; i++) minutes.add(String.format("%02d", i));
        minutePicker.setData(minutes);

        // The locale's AM/PM strings come AM first, matching Calendar.AM = 0 and Calendar.PM = 1.
        final List<String> ampmOptions = Arrays.asList(DateFormatSymbols.getInstance().getAmPmStrings());
        amPmPicker.setData(ampmOptions);

        // Listen to value changes
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
        amPmPicker.setOnItemSelectedListener(this);
    }

    // ---------------------------------------------------------------------------------- LISTENERS
    @Override
    protected void confirmAndClose() {
        final Intent result = new Intent();
        result.putExtra("result_selected_time", selectedTime);
        setResult(RESULT_OK, result);
        finish();
    }

    // WheelPicker listener
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // The time starts from now, so its date part is today rather than the default time's date.
        Calendar newSelectedTime = Calendar.getInstance();
        clearSeconds(newSelectedTime);
        // HOUR and AM_PM are set last, so Calendar derives the hour of day from them. Example:
        // position 3 with PM gives 15:00.
        newSelectedTime.set(Calendar.HOUR, hourPicker.getCurrentItemPosition());
        newSelectedTime.set(Calendar.MINUTE, minutePicker.getCurrentItemPosition());
        newSelectedTime.set(Calendar.AM_PM, amPmPicker.getCurrentItemPosition());

        // Save new state
        selectedTime = (Calendar) newSelectedTime.clone();
        updateViews();
    }

    // -------------------------------------------------------------------------------- LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Calendar defaultTime = (Calendar) getIntent().getSerializableExtra("extra_default_time");
        this.defaultTime = defaultTime;
        fixedMinute = getIntent().getBooleanExtra("extra_fixed_minute", false);

        // The default is cloned so that clearing its seconds leaves the Intent's object unchanged.
        if (defaultTime != null) selectedTime = (Calendar) defaultTime.clone();
        clearSeconds(selectedTime);

        // Applies the default time and the fixed-minute state to the wheels.
        updateViews();
    }
}
