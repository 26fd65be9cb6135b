/*
 * Lets the user pick a date on month, day and year wheels inside a bottom sheet, with the day
 * wheel optionally hidden. onCreate copies the start date from the DateBottomSheetModel arguments
 * and strips the time from it and from the limits. Each wheel change runs onItemSelected, which
 * rebuilds a date from the wheels, clamps it into range and pushes it back through updatePickers.
 * The done button hands selectedDate to onDateSelected.
 */
package com.ixlevik.air.ui.dialogs.date

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.aigestudio.wheelpicker.WheelPicker
import com.ixlevik.air.databinding.BottomSheetDateBinding
import com.ixlevik.air.ui.dialog.NoInternetBottomSheet
import com.ixlevik.air.util.DateUtils
import com.uhooair.biz.R
import timber.log.Timber
import java.io.Serializable
import java.text.DateFormatSymbols
import java.util.Calendar

class DateBottomSheetDialog : NoInternetBottomSheet(), WheelPicker.OnItemSelectedListener {

    /**
     * A null minDate or maxDate means no bound on that side. When hideDay is set, selectedDate
     * must be non-null because onItemSelected reads its day. The callbacks are transient and
     * skipped by Java serialization.
     */
    class DateBottomSheetModel(val selectedDate: Calendar?,
                               val minDate: Calendar?,
                               val maxDate: Calendar?,
                               val hideDay: Boolean,
                               @Transient val onDateSelected: (Calendar) -> (Unit),
                               val toolbarTitle: String,
                               @Transient val toolbarAction: () -> Unit) : Serializable

    private lateinit var model: DateBottomSheetModel
    private var selectedDate: Calendar = Calendar.getInstance()
    private lateinit var binding: BottomSheetDateBinding


    /**
     * Sets a Calendar to midnight in place, so later comparisons between dates ignore the time of
     * day.
     */
    private fun resetTime(calendar: Calendar) {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    private fun updatePickers() {
        if (model.hideDay) {
            binding.wheelDayPicker.visibility = View.GONE
        }
        binding.wheelMonthPicker.selectedItemPosition = selectedDate[Calendar.MONTH]
        binding.wheelYearPicker.selectedYear = selectedDate[Calendar.YEAR]
        // Calendar.MONTH is zero-based, matching the month wheel's position, so it is shifted by
        // one for the day wheel's setMonth.
        binding.wheelDayPicker.setYear(selectedDate[Calendar.YEAR])
        binding.wheelDayPicker.setMonth(selectedDate[Calendar.MONTH] + 1)
        binding.wheelDayPicker.selectedDay = selectedDate[Calendar.DAY_OF_MONTH]

        Timber.d(DateUtils.formatDate(selectedDate))
    }

    override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {

        var updatedDate = Calendar.getInstance()
        resetTime(updatedDate)

        // The day is set to 1 before the month and year so that a lenient Calendar cannot roll
        // over: starting on 31 January, setting MONTH to February with day 31 would give early
        // March.
        updatedDate[Calendar.DAY_OF_MONTH] = 1
        updatedDate[Calendar.MONTH] = binding.wheelMonthPicker.getCurrentItemPosition()
        updatedDate[Calendar.YEAR] = binding.wheelYearPicker.currentYear


        val maxDateForMonth = updatedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        // Keeps the chosen day valid for the new month: day 31 with February 2023 selected gives a
        // maximum of 28, so the date becomes 28 February.
        if (maxDateForMonth < binding.wheelDayPicker.currentDay) {
            updatedDate[Calendar.DAY_OF_MONTH] =
                updatedDate.getActualMaximum(Calendar.DAY_OF_MONTH)
        } else {
            updatedDate[Calendar.DAY_OF_MONTH] = binding.wheelDayPicker.currentDay
        }

        if (model.hideDay) {
            // With no day wheel, the day comes from the model's start date, capped to the month
            // length.
            updatedDate[Calendar.DAY_OF_MONTH] =
                minOf(model.selectedDate!!.get(Calendar.DAY_OF_MONTH), maxDateForMonth)
        }

        // Clamp the picked date into the allowed range
        if (model.maxDate != null && updatedDate > model.maxDate!!) {
            // Cloned so that selectedDate does not share the model's limit object.
            updatedDate = model.maxDate!!.clone() as Calendar
        }
        if (model.minDate != null && updatedDate < model.minDate!!) {
            updatedDate = model.minDate!!.clone() as Calendar
        }
        selectedDate = updatedDate.clone() as Calendar
        updatePickers()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            model = requireArguments().getSerializable("key_model") as DateBottomSheetModel
            if (model.selectedDate != null) {
                selectedDate = model.selectedDate!!.clone() as Calendar
            }
            resetTime(selectedDate)
            if (model.maxDate != null) {
                // Limits are set to midnight like every built date, so clamping compares days
                // only; otherwise a minDate at 15:00 would replace a same-day pick with its 15:00
                // time.
                resetTime(model.maxDate!!)
            }
            if (model.minDate != null) {
                resetTime(model.minDate!!)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_date, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.txtToolbarTitle.text = model.toolbarTitle
        binding.toolbar.toolbar.setNavigationOnClickListener {
            dismissAllowingStateLoss()
            model.toolbarAction()
        }
        binding.toolbar.doneButton.setOnClickListener {
            dismissAllowingStateLoss()
            model.onDateSelected(selectedDate)
        }

        // Short month names in locale order; their list index matches Calendar.MONTH, which
        // updatePickers uses as the wheel position.
        binding.wheelMonthPicker.setData(listOf(*DateFormatSymbols.getInstance().shortMonths))
        binding.wheelMonthPicker.setOnItemSelectedListener(this)
        binding.wheelDayPicker.setOnItemSelectedListener(this)
        binding.wheelYearPicker.setOnItemSelectedListener(this)

        updatePickers()
    }

    companion object {
        val TAG: String = DateBottomSheetDialog::class.java.simpleName

        @JvmStatic
        fun newInstance(model: DateBottomSheetModel): DateBottomSheetDialog {
            val myDialogFragment = DateBottomSheetDialog()
            val args = Bundle()
            args.putSerializable("key_model", model)
            myDialogFragment.arguments = args
            return myDialogFragment
        }
    }
}
