/*
 * Shows one sensor's threshold pair as a two-thumb RangeSeekBar with an inline numeric editor and
 * a swipe-revealed reset button. bindView must run first to look up the children and, when
 * enabled, register this object as their listener; configureRange then loads values and limits.
 * Dragging a thumb updates minValue or maxValue directly. Tapping a thumb opens the editor over
 * it, and losing editor focus runs commitValue, which checks the text against the other thumb and
 * the range before pushing both values back to the bar. Reset and range touches are only reported
 * to the ThresholdsListener.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.transmit.Logger;
import com.ixlevik.air.api.model.Sensor;
import com.ixlevik.air.util.SwipeTouchListener;
import com.ixlevik.air.util.UiUtils;
import com.uhooair.biz.R;

public class EditThresholdsView extends RelativeLayout implements View.OnFocusChangeListener, TextView.OnEditorActionListener, RangeSeekBar.OnChangeListener, RangeSeekBar.OnThumbClickListener, View.OnClickListener {

    /**
     * The MIN and MAX ordinals, 0 and 1, double as the seek bar's thumb indexes in getThreshold,
     * updateSeekBars and onThumbMoved.
     */
    public enum ThresholdBound {
        MIN, MAX
    }

    public interface ThresholdsListener {
        void onResetRequested(EditThresholdsView v);

        void onRangeSelected(EditThresholdsView v);
    }

    private RangeSeekBar rangeSeekBar;
    private EditText valueEditText;
    private Sensor.Type sensorType;
    private boolean saved;
    private float minValue, maxValue, savedMin, savedMax, scaleStep, rangeMin, rangeMax;
    private ThresholdsListener listener;
    private View thresholdsView;
    private ImageButton resetButton;
    /**
     * Width of the reset button, taken on the first configureRange; while it is zero,
     * slideResetButton does nothing.
     */
    private int resetOffset;

    public EditThresholdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditThresholdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Sensor.Type getSensorType() {
        return sensorType;
    }

    public RangeSeekBar getThresholdsRangeSeekBar() {
        return rangeSeekBar;
    }

    public float getThreshold(ThresholdBound bound) {
        return getThresholdsRangeSeekBar().getThumb(bound.ordinal()).getValue();
    }

    /**
     * Clearing focus while the editor holds it fires onFocusChange, which calls this again and
     * commits the text.
     */
    public void hideEditor() {
        valueEditText.clearFocus();
        valueEditText.setVisibility(INVISIBLE);
        UiUtils.toggleKeyboard(getContext(), false, valueEditText);
    }


    public void bindView(Sensor.Type sensorType, boolean enabled, ThresholdsListener listener) {
        thresholdsView = findViewById(R.id.view_thresholds);
        this.sensorType = sensorType;
        valueEditText = (EditText) findViewById(R.id.edit_value);
        rangeSeekBar = (RangeSeekBar) findViewById(R.id.seek_thresholds);
        resetButton = (ImageButton) findViewById(R.id.btn_reset);
        this.listener = listener;
        // A disabled row gets no listeners and no swipe handling, so its values change only
        // through configureRange.
        if (enabled) {
            rangeSeekBar.setChangeListener(this);
            rangeSeekBar.setThumbClickListener(this);
            valueEditText.setOnFocusChangeListener(this);
            valueEditText.setOnEditorActionListener(this);
            resetButton.setOnClickListener(this);
        } else {
            rangeSeekBar.setEnabled(false);
            resetButton.setEnabled(false);
        }
        ((TextView) findViewById(R.id.txt_sensor)).setText(sensorType.getNameRes(getContext()));
        ((ImageView) findViewById(R.id.img_sensor)).setImageResource(sensorType.getMediumIconRes(getContext()));

        // swiping the row reveals or hides the reset button
        if (enabled) {
            setOnTouchListener(new SwipeTouchListener(getContext()) {

                @Override
                public void onSwipeLeft() {
                    slideResetButton(true);
                }

                @Override
                public void onSwipeRight() {
                    slideResetButton(false);
                }

                @Override
                public void onTouchRelease() {
                    // Snaps to the nearer end: with a 120-pixel offset, a translation of 50
                    // reveals the button and 70 hides it, while exactly 60 leaves it where it is.
                    if (resetButton.getTranslationX() < resetOffset / 2) {
                        slideResetButton(true);
                    } else if (resetButton.getTranslationX() > resetOffset / 2) {
                        slideResetButton(false);
                    }

                }

                @Override
                public void onScrolled(float distanceX, float distanceY) {
                    // Both views move by the same distance, and passing either end snaps fully
                    // open or closed.
                    thresholdsView.setTranslationX(thresholdsView.getTranslationX() + distanceX);
                    resetButton.setTranslationX(resetButton.getTranslationX() + distanceX);
                    if (resetButton.getTranslationX() < 0) {
                        slideResetButton(true);
                    } else if (thresholdsView.getTranslationX() > 0) {
                        slideResetButton(false);
                    }
                }
            });

        }
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void slideResetButton(boolean show) {
        // Until the button has been measured there is no distance to slide, so positions are left
        // alone.
        if (resetOffset == 0) {
            return;
        }
        if (show) {
            // Shown means the row is shifted left by the button's width with the button at its
            // layout position; hidden puts the button one width to the right.
            thresholdsView.setTranslationX(-resetOffset);
            resetButton.setTranslationX(0);
        } else {
            thresholdsView.setTranslationX(0);
            resetButton.setTranslationX(resetOffset);
        }
    }

    public void configureRange(float min, float max, float absoluteRangeMin, float absoluteRangeMax, float step) {
        setSaved(false);
        // If the editor still has focus, this commits its text against the old values before they
        // are overwritten below.
        hideEditor();
        this.minValue = min;
        savedMin = min;
        this.maxValue = max;
        savedMax = max;
        // The usable range is inset by one step at each end, e.g. absolute 0 to 100 with step 5
        // gives 5 to 95.
        rangeMin = absoluteRangeMin + step;
        rangeMax = absoluteRangeMax - step;
        scaleStep = step;
        rangeSeekBar.setScaleStep(step);
        rangeSeekBar.setScaleRangeMax(rangeMax);
        rangeSeekBar.setScaleRangeMin(rangeMin);

        updateSeekBars();


        // Whole-number steps accept only digits; fractional steps also allow a decimal point, and
        // the key listener lets a comma through for commitValue to convert.
        if (step >= 1) {
            valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            valueEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
        }
        // The width is taken at most once; if the button is not laid out yet it stays zero and
        // later calls try again.
        if (resetOffset == 0) {
            resetOffset = resetButton.getWidth();
        }
        slideResetButton(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                if (listener != null) {
                    listener.onResetRequested(this);
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing the editor action only hides the editor; the commit happens in onFocusChange
        // once focus is cleared.
        if (v == valueEditText) {
            hideEditor();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        if (v == valueEditText && !isFocused) {
            hideEditor();
            commitValue();
        }
    }

    private void commitValue() {
        // The tag is written by onThumbClicked; anything other than MIN, including no tag, is
        // treated as MAX.
        ThresholdBound bound = valueEditText.getTag() == ThresholdBound.MIN ? ThresholdBound.MIN : ThresholdBound.MAX;
        boolean isMin = bound == ThresholdBound.MIN;
        String sValue = valueEditText.getText().toString();
        float committedValue;
        float min, max;
        // Each bound must stay one step away from the other thumb, e.g. min 10, max 20, step 1,
        // rangeMin 1: a new min may be 1 to 19.
        if (isMin) {
            min = rangeMin;
            max = maxValue - scaleStep;
            committedValue = minValue;
        } else {
            min = minValue + scaleStep;
            max = rangeMax;
            committedValue = maxValue;
        }
        boolean outOfBounds;
        try {
            // Commas become dots, so "12,5" parses as 12.5; empty or unparsable text lands in the
            // catch and counts as out of bounds.
            float newValue = Float.parseFloat(sValue.replace(",", "."));
            if (newValue < min || newValue > max) {
                outOfBounds = true;
            } else {
                committedValue = newValue;
                outOfBounds = false;
            }
        } catch (Exception e) {
            outOfBounds = true;
        }
        // Out-of-bounds input keeps the previous value and shows a warning toast.
        if (outOfBounds) {
            Logger.showMessage(getContext(), Logger.LogLevel.WARN, this, getResources().getString(R.string.device_reset_previous_threshold), Toast.LENGTH_LONG, Gravity.CENTER);
        }
        if (isMin && minValue != committedValue) {
            minValue = committedValue;
        } else if (!isMin && maxValue != committedValue) {
            maxValue = committedValue;
        }
        updateSeekBars();
    }

    private void updateSeekBars() {
        rangeSeekBar.getThumb(ThresholdBound.MIN.ordinal()).setValue(minValue);
        rangeSeekBar.getThumb(ThresholdBound.MAX.ordinal()).setValue(maxValue);
    }

    @Override
    public void onRangeTouched(RangeSeekBar v) {
        if (listener != null) {
            listener.onRangeSelected(this);
        }
        requestFocus();
    }

    @Override
    public void onThumbClicked(RangeSeekBar v, RangeSeekBar.Thumb thumb, int index) {
        Rect bounds = thumb.getBounds();
        // Centres the editor on the thumb, plus thresholdsView's left padding: thumb left 100 and
        // 40 wide, editor 80 wide, gives x = 100 - 20 + padding.
        valueEditText.setX(bounds.left - (valueEditText.getWidth() - bounds.width()) / 2 + thresholdsView.getPaddingLeft());
        valueEditText.setY(bounds.top - (valueEditText.getHeight() - bounds.height()) / 2);
        valueEditText.setVisibility(VISIBLE);
        valueEditText.requestFocus();
        UiUtils.toggleKeyboard(getContext(), true, valueEditText);

        try {
            String value = UiUtils.formatFloat(thumb.getValue());
            valueEditText.setText(value);
            valueEditText.setHint(value);
            valueEditText.setSelection(value.length());
            // The tag tells commitValue which bound the typed text belongs to.
            valueEditText.setTag(ThresholdBound.values()[index]);
        } catch (Exception e) {
            Logger.logError(e);
        }


    }

    @Override
    public void onThumbMoved(RangeSeekBar v, RangeSeekBar.Thumb thumb, int index) {
        if (index == ThresholdBound.MIN.ordinal()) {
            minValue = thumb.getValue();
        } else {
            maxValue = thumb.getValue();
        }
    }
}
