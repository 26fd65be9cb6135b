/*
 * Holds an integer clamped to a minimum and maximum, and drives a text field and two buttons that
 * init wires to it. init must run before setValue or any step, because both write to that field. A
 * click steps the value by one. A long click starts a RepeatRunnable that steps every 150 ms until
 * it is removed by a touch up or cancel, by detaching, or by another long click. Enter-style keys
 * parse the field's text through setValue, and steps and clamps go through applyValue, which
 * tracks previousValue and calls the listener.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.transmit.Logger;

public class SimpleNumberPicker extends LinearLayout implements View.OnKeyListener, View.OnClickListener, View.OnLongClickListener {

    private enum Direction {
        SUBTRACT,
        ADD
    }

    public interface OnValueChangeListener {
        void onValueChanged(SimpleNumberPicker picker, int oldVal, int newVal);

    }

    // Repeats the increment or decrement while a button is held down
    class RepeatRunnable implements Runnable {
        private Direction direction;

        @Override
        public void run() {
            if (direction == Direction.SUBTRACT) {
                decrement();
            } else {
                increment();
            }
            // Reposting itself keeps the steps going until stopRepeat removes it, and the first
            // step waits for startRepeat's initial 150 ms delay.
            postDelayed(this, 150);
        }

        private void setDirection(Direction direction) {
            this.direction = direction;
        }
    }

    /**
     * Kept apart from View's own enabled state: setEnabled sets only this and the alpha, and
     * onInterceptTouchEvent reads it to keep touches from the buttons.
     */
    private boolean enabled;
    private int maxValue;
    private int minValue;
    private View minusButton;
    private View plusButton;
    private EditText editText;
    private RepeatRunnable repeatRunnable;
    private OnValueChangeListener valueChangeListener;
    private int value;
    /**
     * The last distinct value before the current one, passed as oldVal to the listener.
     */
    private int previousValue;

    private void increment() {
        int newValue = value + 1;
        if (newValue <= maxValue) {
            applyValue(newValue, true);
            editText.setText(String.valueOf(value));
        } else {
            // Past the maximum, the value is pinned at maxValue and the text field is not
            // rewritten.
            setValueNoNotify(maxValue);
        }
    }

    /**
     * One runnable is reused, and any chain already posted is removed first, so only one chain
     * repeats at a time.
     */
    private void startRepeat(Direction direction) {
        if (repeatRunnable == null) {
            repeatRunnable = new RepeatRunnable();
        } else {
            stopRepeat();
        }
        repeatRunnable.setDirection(direction);
        postDelayed(repeatRunnable, 150);
    }

    private void stopRepeat() {
        if (repeatRunnable != null) {
            removeCallbacks(repeatRunnable);
        }
    }

    private void decrement() {
        int newValue = value - 1;
        if (newValue >= minValue) {
            applyValue(newValue, true);
            editText.setText(String.valueOf(value));
        } else {
            setValueNoNotify(minValue);
        }
    }

    private void setValueNoNotify(int newValue) {
        applyValue(newValue, false);
    }

    private void applyValue(int newValue, boolean notify) {
        // tmp lets previousValue be restored when the value does not change, so previousValue
        // keeps naming the last distinct value.
        int tmp = previousValue;
        previousValue = value;
        value = newValue;
        if (newValue == previousValue) {
            previousValue = tmp;
        }
        if (valueChangeListener != null) {
            // With notify false, the call still fires on a real change unless the old value equals
            // the older previousValue. For example, with value 5 and previousValue 4,
            // applyValue(10, false) reports 5 to 10, while applying 10 again stays silent. With
            // notify true, the call fires even when the value is unchanged and reports the older
            // previousValue as oldVal.
            if (notify || (newValue != previousValue && previousValue != tmp)) {
                valueChangeListener.onValueChanged(this, previousValue, newValue);
            }
        }
    }

    public SimpleNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        minValue = 0;
        maxValue = Integer.MAX_VALUE;
    }

    public void init(EditText numTxt, View subtractBtn, View addBtn) {
        this.editText = numTxt;
        numTxt.setInputType(InputType.TYPE_NULL);
        editText.setOnKeyListener(this);

        minusButton = subtractBtn;
        plusButton = addBtn;
        minusButton.setOnClickListener(this);
        minusButton.setOnLongClickListener(this);
        plusButton.setOnClickListener(this);
        plusButton.setOnLongClickListener(this);

        // Returning false leaves the event to the button, so its click and long-click handling
        // still run.
        View.OnTouchListener releaseListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    stopRepeat();
                }
                return false;
            }
        };
        minusButton.setOnTouchListener(releaseListener);
        plusButton.setOnTouchListener(releaseListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stops repeating on a release or cancel seen anywhere in this layout, before the children
        // get the event.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onClick(View button) {
        if (button == minusButton) {
            decrement();
        } else if (button == plusButton) {
            increment();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending runnable so it stops reposting once the view leaves the window.
        stopRepeat();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the enabled flag is clear, this layout takes every touch, so the child buttons do
        // not receive it.
        if (!enabled) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // By operator precedence, the ACTION_DOWN check covers only the three codes in the inner
        // parentheses, so a match on IME_ACTION_DONE is taken for any key action.
        if (view == editText && (keyCode == EditorInfo.IME_ACTION_DONE || (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == EditorInfo.IME_ACTION_NEXT || keyCode == EditorInfo.IME_FLAG_NAVIGATE_NEXT)
                && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String content = editText.getText().toString();
            // Empty text resets the value to minValue. Unparsable text is only logged and leaves
            // the value as it is, yet the key is still consumed.
            if (content.length() == 0) {
                setValue(minValue);
            } else {
                try {
                    setValue(Integer.parseInt(content));
                } catch (NumberFormatException e) {
                    Logger.e(e);
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onLongClick(View button) {
        if (button == minusButton) {
            startRepeat(Direction.SUBTRACT);
        } else if (button == plusButton) {
            startRepeat(Direction.ADD);
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setAlpha(enabled ? 1f : 0.2f);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // Lowering the maximum below the current value clamps it through setValue, which notifies;
        // minValue is not checked against the new maximum.
        if (value > maxValue) {
            setValue(maxValue);
        }
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (value < minValue) {
            setValue(minValue);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.valueChangeListener = onValueChangeListener;
    }

    /**
     * An in-range value is stored directly and reaches no listener. An out-of-range value is
     * clamped through applyValue with notify, so oldVal is the raw input: with value 5 and max 10,
     * setValue(20) reports 20 to 10.
     */
    public void setValue(int newValue) {
        value = newValue;
        if (value < minValue) {
            applyValue(minValue, true);
        }
        if (value > maxValue) {
            applyValue(maxValue, true);
        }
        editText.setText(String.valueOf(this.value));
    }
}
