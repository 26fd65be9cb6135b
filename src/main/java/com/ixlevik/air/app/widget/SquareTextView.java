/*
 * TextView that measures as a square whose side is the larger of its normal measured width and
 * height.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class SquareTextView extends AppCompatTextView {

    private int widthDiff = 0;
    private int heightDiff = 0;

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // heightDiff is the width added when the view was taller than wide, and shifting by half
        // of it centers the original drawing. For example, 40 by 60 becomes 60 by 60 and draws 10
        // px to the right. A wider view gets no shift.
        canvas.translate(heightDiff / 2, 0);
        super.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int dimension = Math.max(width, height);
        if (width > height) {
            this.widthDiff = width - height;
            this.heightDiff = 0;
        } else {
            this.widthDiff = 0;
            this.heightDiff = height - width;
        }
        setMeasuredDimension(dimension, dimension);
    }
}
