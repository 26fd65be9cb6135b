package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AigeStudio's WheelPicker (cn.aigestudio.wheelpicker, not served): a view holding its
 * items and the selected position. It draws the selected item between its neighbours; a tap above
 * or below the middle moves the selection one item and tells the listener.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List data = new ArrayList();
    private int selectedItemPosition;
    private boolean cyclic;
    private int itemTextColor = Color.GRAY;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        // A null list becomes an empty one here, where the library's setData throws a
        // NullPointerException.
        this.data = data != null ? data : new ArrayList();
        setSelectedItemPosition(selectedItemPosition);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getItemTextColor() {
        return itemTextColor;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Moves the selection by the given number of items (wrapping round when cyclic) and reports it. */
    private void scrollBy(int items) {
        if (data.isEmpty()) {
            return;
        }
        int position = selectedItemPosition + items;
        if (cyclic) {
            position = ((position % data.size()) + data.size()) % data.size();
        }
        position = Math.max(0, Math.min(position, data.size() - 1));
        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            invalidate();
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, data.get(position), position);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting of a finger counts, and each one moves a single item; drags and flings,
        // which scroll the library's wheel, do nothing here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            scrollBy(event.getY() < getHeight() / 2f ? -1 : 1);
        }
        return isEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float line = textPaint.getTextSize() * 1.6f;
        float middle = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        // Always five rows, whatever the view's height, where the library draws as many as its
        // visible item count.
        for (int offset = -2; offset <= 2; offset++) {
            int position = selectedItemPosition + offset;
            if (cyclic && !data.isEmpty()) {
                position = ((position % data.size()) + data.size()) % data.size();
            }
            if (position < 0 || position >= data.size()) {
                continue;
            }
            textPaint.setColor(offset == 0 ? Color.BLACK : itemTextColor);
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f, middle + offset * line, textPaint);
        }
    }
}
