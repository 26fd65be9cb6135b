/*
 * Draws a fixed level scale set by XML attributes: a background bar split into equal segments, the
 * segments for the configured levels filled in one accent colour, and a boxed label at each
 * segment boundary. Labels, levels and colour are read once in the constructor, and
 * setLevelEntries can replace the labels later. onDraw derives the segment count from the number
 * of labels, one fewer than the labels.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.transmit.Logger;
import com.uhooair.biz.R;

public class SensorRangeDetailsStatic extends FrameLayout {

	private Paint textPaint = new Paint();
	private Drawable backDrawable, leftDrawable, rightDrawable, centerDrawable;
	private Drawable thumbDrawable;
	/**
	 * Boundary labels: n entries give n - 1 segments, and empty entries are skipped when drawing.
	 */
	private CharSequence[] levelEntries;
	/**
	 * Level numbers to highlight, read as 1-based, so 0 and 1 both select the first segment.
	 */
	private int[] levelValues;
	private int accentColor, textColor, rangeHeight, textSize, thumbPadding, thumbHeight, thumbWidth;

	public SensorRangeDetailsStatic(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SensorRangeDetailsStatic(final Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
		backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_back);
		leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_left);
		rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_right);
		centerDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensorrange_center);
		thumbDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_sensor_detail_thumb);
		textColor = ContextCompat.getColor(getContext(), R.color.text);
		rangeHeight = getResources().getDimensionPixelSize(R.dimen.main_card_sensorrange_height);
		textSize = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_text);
		thumbPadding = getResources().getDimensionPixelSize(R.dimen.sensordetails_sensorrange_thumb_padding);

		Rect bounds = new Rect();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(textColor);

		// Set the minimum size of each thumb box.
		textPaint.getTextBounds("0000", 0, "0000".length(), bounds);
		thumbWidth = bounds.width() + thumbPadding * 2;
		thumbHeight = bounds.height() + thumbPadding * 2;
		setMinimumHeight(thumbHeight);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SensorRangeDetailsStatic);
		accentColor = typedArray.getColor(R.styleable.SensorRangeDetailsStatic_levelColor, ContextCompat.getColor(getContext(), R.color.colorAccent));
		levelEntries = typedArray.getTextArray(R.styleable.SensorRangeDetailsStatic_levelEntries);
		int levelValue = typedArray.getInt(R.styleable.SensorRangeDetailsStatic_level, 0);
		// levelValues refers to an integer array resource; when it is absent, the single level
		// attribute, default 0, becomes the only highlighted level, and missing entries fall back
		// to one empty label.
		int id = typedArray.getResourceId(R.styleable.SensorRangeDetailsStatic_levelValues, 0);
		if (id != 0) {
			levelValues = typedArray.getResources().getIntArray(id);
		}
		if (levelEntries == null) {
			levelEntries = new CharSequence[]{""};
		}
		if (levelValues == null) {
			levelValues = new int[]{levelValue};
		}
		// A TypedArray must be recycled after its last read.
		typedArray.recycle();
	}

	private void drawBar(Drawable drawable, @NonNull Canvas canvas, int start, int top, int end, int bottom, int outerColor) {
		drawable.setBounds(start, top, end, bottom);
		drawable.setColorFilter(outerColor, PorterDuff.Mode.SRC_ATOP);
		drawable.draw(canvas);
	}

	/**
	 * Uses the same box layout as a value thumb but takes ready-made text: at least thumbWidth
	 * wide, centred on the x position and pulled inside the view.
	 */
	protected void drawThumb(Canvas canvas, String text, int leftCenteredPosition) {
		//Draw the rectangle behind the text
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		int boxLeft = (rect.width() + thumbPadding * 2);
		if (boxLeft < thumbWidth) {
			boxLeft = thumbWidth;
		}
		int left = leftCenteredPosition - boxLeft / 2;
		if (left < 0) {
			left = 0;
		} else {
			float right = left + boxLeft - getWidth();
			if (right > 0) {
				left -= right;
			}
		}
		//noinspection SuspiciousNameCombination
		thumbDrawable.setBounds(left, 0, left + boxLeft, thumbHeight);
		thumbDrawable.draw(canvas);

		//Draw text inside rectangle
		//noinspection SuspiciousNameCombination
		canvas.drawText(text, left + (boxLeft - rect.width()) / 2, ((int) Math.ceil((thumbHeight - rect.height()) / 2f)) - rect.top, textPaint);
	}

	public void setLevelEntries(@ArrayRes int resId) {
		levelEntries = getResources().getStringArray(resId);
		if (levelEntries == null) {
			levelEntries = new CharSequence[]{""};
		}
		invalidate();
	}

	@Override
	protected void onDraw(@NonNull Canvas canvas) {
		super.onDraw(canvas);
		int top = (thumbHeight - rangeHeight) / 2, bottom = top + rangeHeight;
		backDrawable.setBounds(0, top, getWidth(), bottom);
		backDrawable.draw(canvas);
		try {
			if (getWidth() > 0) {
				// Example: 5 entries at width 400 give barArea 100; level 3 becomes index 2, below
				// 5 - 2, so the centre drawable fills 200 to 300, while level 4 becomes index 3
				// and the right drawable fills 300 to 400.
				int barArea = getWidth() / (levelEntries.length - 1);
				for (int i = 0; i < levelValues.length; i++) {
					int index = levelValues[i];
					if (index > 0) {
						index--;
					}
					// The first segment uses leftDrawable and the last uses rightDrawable, which
					// runs to the full width to absorb integer rounding; segments between use
					// centerDrawable.
					if (index == 0) {
						drawBar(leftDrawable, canvas, 0, top, barArea, bottom, accentColor);
					} else if (index < levelEntries.length - 2) {
						drawBar(centerDrawable, canvas, barArea * index, top, barArea * (index + 1), bottom, accentColor);
					} else {
						drawBar(rightDrawable, canvas, barArea * index, top, getWidth(), bottom, accentColor);
					}
				}
				for (int i = 0; i < levelEntries.length; i++) {
					if (levelEntries[i].length() > 0) {
						// Label i sits on boundary i, and drawThumb clamps the first and last to
						// the view edges.
						drawThumb(canvas, levelEntries[i].toString(), barArea * i);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

}
