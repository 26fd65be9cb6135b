/*
 * Drives RangeSeekBar with raw touch events on a laid-out 0..100 scale with a step of 5. A drag
 * moves the touched thumb in whole steps and stops one step short of the other thumb. A press and
 * release without movement reports a click through the thumb click listener, with that thumb's
 * index.
 */
package com.ixlevik.air.app.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RangeSeekBarTest {

    /**
     * Builds a MotionEvent at height 20, the middle of the 40 px bar, and calls onTouchEvent
     * directly; recycle returns the event to the system pool.
     */
    private static void touch(RangeSeekBar bar, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 20, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggedThresholdsMoveInStepsAndStayOneStepApart() {
        RangeSeekBar bar = new RangeSeekBar(ApplicationProvider.getApplicationContext(), null);
        // Gives the bar a parent before layout, as it has inside a real screen.
        new FrameLayout(bar.getContext()).addView(bar);
        // 40 px thumbs on a 1040 px bar: value v of 0..100 sits at x = 20 + 10 v
        bar.layout(0, 0, 1040, 40);
        bar.setScaleRangeMin(0);
        bar.setScaleRangeMax(100);
        bar.setScaleStep(5);
        bar.getThumb(0).setValue(20);
        bar.getThumb(1).setValue(60);
        final List<Integer> clicked = new ArrayList<>();
        bar.setThumbClickListener((v, thumb, index) -> clicked.add(index));

        // x = 220 gives v = 20, which is thumb 0's value, so thumb 0 is grabbed.
        touch(bar, MotionEvent.ACTION_DOWN, 220);
        // x = 353 gives v = 33.3, which snaps to the nearest step, 35.
        touch(bar, MotionEvent.ACTION_MOVE, 353);
        assertEquals(35f, bar.getThumb(0).getValue(), 0f);
        // x = 900 gives v = 88, but thumb 1 sits at 60, so thumb 0 stops one step below it, at 55.
        // Thumb 1 does not move.
        touch(bar, MotionEvent.ACTION_MOVE, 900);
        touch(bar, MotionEvent.ACTION_UP, 900);
        assertEquals(55f, bar.getThumb(0).getValue(), 0f);
        assertEquals(60f, bar.getThumb(1).getValue(), 0f);

        // x = 620 gives v = 60, which hits thumb 1. A press and release with no move counts as a
        // click with index 1, while the earlier drag produced none.
        touch(bar, MotionEvent.ACTION_DOWN, 620);
        touch(bar, MotionEvent.ACTION_UP, 620);
        assertEquals(List.of(1), clicked);
    }
}
