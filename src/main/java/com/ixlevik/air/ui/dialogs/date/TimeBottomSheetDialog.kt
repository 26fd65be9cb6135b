/*
 * Lets the user pick a time of day in a bottom sheet on three wheels (hour shown as 12 and 1 to
 * 11, minute, AM/PM) and hands the result to a callback in a serializable model. The Calendar in
 * selectedTime is the shared state. onCreate seeds it from the model's time or from the current
 * moment. Each wheel change rebuilds it from all three wheel positions, and syncWheelsToTime then
 * writes it back to the wheels. Done passes it to onTimeSelected, while the toolbar navigation
 * button dismisses the sheet and runs toolbarAction instead.
 */
package com.ixlevik.air.ui.dialogs.date

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.transmit.Logger
import com.aigestudio.wheelpicker.WheelPicker
import com.ixlevik.air.databinding.BaseTimePickerBinding
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.ixlevik.air.util.DateUtils
import com.uhooair.biz.R
import java.io.Serializable
import java.text.DateFormatSymbols
import java.util.Calendar

class TimeBottomSheetDialog : NoInternetBottomSheet(), WheelPicker.OnItemSelectedListener {

    private lateinit var binding: BaseTimePickerBinding
    private lateinit var model: TimeBottomSheetModel
    /**
     * Starts as the current moment; onCreate may replace it and trims its seconds, and every wheel
     * change swaps in a new Calendar object.
     */
    private var selectedTime =  Calendar.getInstance()

    private fun clearSeconds(calendar: Calendar){
        with(calendar){
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Wheel indices map directly onto Calendar fields: HOUR 0 to 11, MINUTE 0 to 59 and AM_PM 0 or
     * 1, so 3:07 PM sets positions 3, 7 and 1. In restricted mode the minute wheel is greyed and
     * ignores touches, but it still shows the stored minute.
     */
    private fun syncWheelsToTime() {
        if (model.isRestricted) {
            binding.wheelMinutePicker.itemTextColor =
                ContextCompat.getColor(requireContext(), R.color.textDisabled)
            // Swallows all touches so the minute wheel cannot be scrolled
            binding.wheelMinutePicker.setOnTouchListener { _, _ -> true }
        }
        binding.wheelHourPicker.selectedItemPosition = selectedTime.get(Calendar.HOUR)
        binding.wheelMinutePicker.selectedItemPosition = selectedTime.get(Calendar.MINUTE)
        binding.wheelAmpmPicker.selectedItemPosition = selectedTime.get(Calendar.AM_PM)

        Logger.log(this, DateUtils.formatDate(selectedTime))
    }

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
         // The date fields and time zone come from the current moment, not from model.time; only
         // hour, minute and AM/PM come from the wheels, and seconds are zeroed first. For example,
         // hour position 3, minute 5 and AM/PM position 1 give 15:05:00.000 today.
         var calendar = Calendar.getInstance()
        clearSeconds(calendar)
        with(calendar){
            set(Calendar.HOUR, binding.wheelHourPicker.currentItemPosition)
            set(Calendar.MINUTE, binding.wheelMinutePicker.currentItemPosition)
            set(Calendar.AM_PM, binding.wheelAmpmPicker.currentItemPosition)
        }
        selectedTime = calendar.clone() as Calendar
        syncWheelsToTime()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            model = requireArguments().getSerializable("key_model") as TimeBottomSheetModel
            // Cloned so later changes to selectedTime leave the Calendar held by the model
            // untouched.
            model.time?.let {
                selectedTime = (it.clone() as Calendar)
            }
            clearSeconds(selectedTime)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_time, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.txtToolbarTitle.setText(model.toolbarTitle)
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
            model.toolbarAction()
        }

        binding.toolbar.doneButton.setOnClickListener {
            dismissAllowingStateLoss()
            // Passes the selectedTime object itself, not a copy.
            model.onTimeSelected(selectedTime)
        }

        binding.wheelHourPicker.isCyclic = true
        binding.wheelMinutePicker.isCyclic = true

        // Index 0 is labelled 12 because Calendar.HOUR uses 0 for twelve o'clock; indices 1 to 11
        // show their own number.
        binding.wheelHourPicker.data = (0..11).map { if (it > 0) "$it" else "12" }
        binding.wheelMinutePicker.data = (0..59).map { "%02d".format(it) }
        // These are the locale's AM/PM strings in the order AM then PM, so indices 0 and 1 match
        // Calendar.AM and Calendar.PM; this wheel is not made cyclic.
        binding.wheelAmpmPicker.data = listOf(*DateFormatSymbols.getInstance().amPmStrings)

        // All three wheels share one listener, so moving any wheel rebuilds the whole time from
        // every wheel's current position.
        binding.wheelHourPicker.setOnItemSelectedListener(this)
        binding.wheelMinutePicker.setOnItemSelectedListener(this)
        binding.wheelAmpmPicker.setOnItemSelectedListener(this)

        syncWheelsToTime()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class TimeBottomSheetModel(val time: Calendar?, val isRestricted: Boolean,
                               @Transient val onTimeSelected: (Calendar) -> Unit,
                               val toolbarTitle: String,
                               @Transient val toolbarAction: () -> Unit) : Serializable

    companion object {
        val TAG = TimeBottomSheetDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(model: TimeBottomSheetModel): TimeBottomSheetDialog {
            val args = Bundle()
            args.putSerializable("key_model", model)
            val instance = TimeBottomSheetDialog()
            instance.arguments = args
            return instance
        }
    }
}
