package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.uhooair.biz.R;

/**
 * A bar over the scale range with two thumbs (index 0 the lower, 1 the upper value). The part
 * below, between and above the thumbs each has its own drawable. Thumbs are dragged in scale
 * steps and stay at least one step apart; a tap on a thumb is reported as a click.
 */
public class RangeSeekBar extends View {

    public interface OnChangeListener {
        void onRangeTouched(RangeSeekBar v);

        void onThumbMoved(RangeSeekBar v, Thumb thumb, int index);
    }

    public interface OnThumbClickListener {
        void onThumbClicked(RangeSeekBar v, Thumb thumb, int index);
    }

    public class Thumb {
        private float value;
        private final Rect bounds = new Rect();

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
            invalidate();
        }

        /**
         * Where the thumb was last drawn, in the bar's coordinates.
         */
        public Rect getBounds() {
            return bounds;
        }
    }

    private final Thumb[] thumbs = {new Thumb(), new Thumb()};
    private final Drawable thumbDrawable;
    private Drawable leftDrawable;
    private Drawable centerDrawable;
    private Drawable rightDrawable;
    private float scaleStep = 1;
    private float scaleRangeMin = 0;
    private float scaleRangeMax = 100;
    private OnChangeListener changeListener;
    private OnThumbClickListener thumbClickListener;
    private final int touchSlop;
    private int draggedIndex = -1;
    private float downX;
    private boolean dragging;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbDrawable = ContextCompat.getDrawable(context, R.drawable.shape_sensor_detail_thumb);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRangeDrawables(R.drawable.threshold_seekbar_range_green, R.drawable.threshold_seekbar_range_yellow, R.drawable.threshold_seekbar_range_red);
    }

    /**
     * The drawables between the thumbs, below the lower and above the upper one.
     */
    public void setRangeDrawables(int centerRes, int leftRes, int rightRes) {
        centerDrawable = ContextCompat.getDrawable(getContext(), centerRes);
        leftDrawable = ContextCompat.getDrawable(getContext(), leftRes);
        rightDrawable = ContextCompat.getDrawable(getContext(), rightRes);
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setScaleStep(float scaleStep) {
        this.scaleStep = scaleStep;
    }

    public void setScaleRangeMin(float scaleRangeMin) {
        this.scaleRangeMin = scaleRangeMin;
        invalidate();
    }

    public void setScaleRangeMax(float scaleRangeMax) {
        this.scaleRangeMax = scaleRangeMax;
        invalidate();
    }

    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void setThumbClickListener(OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    private int thumbSize() {
        return getHeight();
    }

    private float valueToX(float value) {
        float span = scaleRangeMax - scaleRangeMin;
        float fraction = span > 0 ? (value - scaleRangeMin) / span : 0;
        fraction = Math.max(0, Math.min(1, fraction));
        return getPaddingLeft() + thumbSize() / 2f + fraction * (getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize());
    }

    private float xToValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize();
        float fraction = width > 0 ? (x - getPaddingLeft() - thumbSize() / 2f) / width : 0;
        float value = scaleRangeMin + fraction * (scaleRangeMax - scaleRangeMin);
        return scaleStep > 0 ? Math.round(value / scaleStep) * scaleStep : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = thumbSize();
        int barTop = size / 3;
        int barBottom = size - size / 3;
        int start = (int) valueToX(scaleRangeMin);
        int lower = (int) valueToX(thumbs[0].value);
        int upper = (int) valueToX(thumbs[1].value);
        int end = (int) valueToX(scaleRangeMax);
        drawPart(canvas, leftDrawable, start, barTop, lower, barBottom);
        drawPart(canvas, centerDrawable, lower, barTop, upper, barBottom);
        drawPart(canvas, rightDrawable, upper, barTop, end, barBottom);
        for (Thumb thumb : thumbs) {
            int center = (int) valueToX(thumb.value);
            thumb.bounds.set(center - size / 2, 0, center + size / 2, size);
            drawPart(canvas, thumbDrawable, thumb.bounds.left, thumb.bounds.top, thumb.bounds.right, thumb.bounds.bottom);
        }
    }

    private void drawPart(Canvas canvas, Drawable drawable, int left, int top, int right, int bottom) {
        if (drawable != null) {
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                draggedIndex = nearestThumb(event.getX());
                if (changeListener != null) {
                    changeListener.onRangeTouched(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggedIndex >= 0 && (dragging || Math.abs(event.getX() - downX) > touchSlop)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveThumb(draggedIndex, xToValue(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (draggedIndex >= 0 && !dragging && thumbClickListener != null) {
                    thumbClickListener.onThumbClicked(this, thumbs[draggedIndex], draggedIndex);
                }
                draggedIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                draggedIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    // The thumb under x, or -1 when x is on neither
    private int nearestThumb(float x) {
        int found = -1;
        float nearest = thumbSize() / 2f;
        for (int i = 0; i < thumbs.length; i++) {
            float distance = Math.abs(x - valueToX(thumbs[i].value));
            if (distance <= nearest) {
                nearest = distance;
                found = i;
            }
        }
        return found;
    }

    private void moveThumb(int index, float value) {
        float min = index == 0 ? scaleRangeMin : thumbs[0].value + scaleStep;
        float max = index == 0 ? thumbs[1].value - scaleStep : scaleRangeMax;
        value = Math.max(min, Math.min(max, value));
        if (value != thumbs[index].value) {
            thumbs[index].value = value;
            invalidate();
            if (changeListener != null) {
                changeListener.onThumbMoved(this, thumbs[index], index);
            }
        }
    }
}
