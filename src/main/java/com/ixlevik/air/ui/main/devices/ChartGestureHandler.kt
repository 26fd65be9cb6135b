package com.ixlevik.air.ui.main.devices

import android.os.Handler
import android.view.MotionEvent
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener

/**
 * Handles chart gestures for value highlighting on the device chart.
 *
 * @param activity The NewDeviceChartActivity instance
 */
class ChartGestureHandler(private val activity: NewDeviceChartActivity) : OnChartGestureListener {

    private val handler = Handler()
    private var pendingRunnable: Runnable? = null

    // Delayed touch handler that will process the touch event after 600ms
    inner class DelayedTouchRunnable(private val event: MotionEvent) : Runnable {
        override fun run() {
            // The flags are read when the runnable runs, not when it is posted, so a fling or an
            // earlier highlight during the wait suppresses it.
            if (!activity.touchDown && !activity.mChart.isEmpty()) {
                activity.touchDown = true
                // Zero deltas make dX + dY equal 0, which makes the call eligible even though the
                // stored event may not be a down event.
                highlightAtTouch(event, 0.0f, 0.0f)
            }
        }
    }

    /**
     * Helper method to highlight chart values at touch point
     */
    private fun highlightAtTouch(event: MotionEvent, dX: Float, dY: Float) {
        if (activity.mChart.isEmpty()) {
            return
        }

        // Handle highlight eligibility
        var highLightEligible = false
        if (activity.isDataPopulated && !activity.isFlinging) {
            if (NewDeviceChartActivity.isDownEvent(event) || (dX + dY == 0f)) {
                highLightEligible = true
            }
        }

        // Get dataset bounds
        val minSet = activity.mChart.data.getDataSetByIndex(0)
        // Only dataset 0 sets the bounds, and they are truncated to Int, so 41.7 becomes 41.
        val yMin = minSet.xMin.toInt()
        val yMax = minSet.xMax.toInt()

        // This is set before the range check, so it stays true even when the touch is rejected
        // below.
        activity.isHighlightTouched = true

        val xyToPixel = activity.mChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(event.x, event.y)

        // Check if touch is within eligible range
        if (highLightEligible) {
            // An eligible touch must fall strictly within 2 units of the range. With yMin 40 and
            // yMax 80, d must be above 38 and below 82.
            if (!(xyToPixel.x > yMin - 2) || !(xyToPixel.x < yMax + 2)) {
                return
            }
        }

        val highlight = activity.mChart.getHighlightByTouchPoint(event.x, event.y)
        if (highlight != null) {
            (highlight.x.toInt() + (activity.mChart.xChartMin - activity.mChart.lowestVisibleX) +
                    (activity.mChart.xChartMax - activity.mChart.highestVisibleX)).toInt()

            var dragDirection = 0
            // Drag direction is only worked out for moves that are neither eligible taps nor
            // already flinging.
            if (!activity.isFlinging && !highLightEligible) {
                dragDirection = NewDeviceChartActivity.getDragDirection(activity.mChart, dX, dY)
            }

            if (dragDirection == 0 && highLightEligible) {
                // Move the highlight along with the touch
                activity.mChart.highlightValue(activity.mChart.getHighlightByTouchPoint(
                    event.x + dX,
                    event.y + dY
                ))
            } else if (dragDirection != 0) {
                // A drag counts as a fling, and skipFlipTimeStamp takes the opposite sign:
                // direction -1 gives 1, any other gives -1.
                activity.isFlinging = true
                if (dragDirection == -1) {
                    activity.skipFlipTimeStamp = 1
                } else {
                    activity.skipFlipTimeStamp = -1
                }
            }
        }
    }

    // Resets the gesture flags and schedules a highlight once the press is held for 600ms
    override fun onChartGestureStart(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        // Each new press clears the last gesture's flags before the timed highlight is scheduled.
        activity.mPerformingGesture = true
        activity.isHighlightTouched = false
        activity.touchDown = false
        activity.isFlinging = false

        // Cancel any pending runnable
        try {
            // On the first press pendingRunnable is still null, so the !! throws and the catch
            // lets scheduling go on.
            handler.removeCallbacks(pendingRunnable!!)
        } catch (e: Exception) {
            // Ignore any error here
        }

        // Create and start a new delayed touch runnable
        pendingRunnable = DelayedTouchRunnable(me)
        handler.postDelayed(pendingRunnable!!, 600)
    }

    // Cancels the scheduled highlight
    override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        // Cancel any pending runnable
        try {
            handler.removeCallbacks(pendingRunnable!!)
        } catch (e: Exception) {
            // Ignore any error here
        }
    }

    override fun onChartScale(me: MotionEvent, scaleX: Float, scaleY: Float) {
    }

    override fun onChartFling(me1: MotionEvent, me2: MotionEvent, velocityX: Float, velocityY: Float) {
        // Mark chart fling flag
        activity.touchDown = false
        // isFlinging blocks highlight eligibility and drag detection until the next press resets
        // it.
        activity.isFlinging = true
    }

    override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        // The deltas are passed through, so any movement makes this call ineligible as a tap.
        highlightAtTouch(me, dX, dY)
    }

    override fun onChartSingleTapped(me: MotionEvent) {
    }

    override fun onChartLongPressed(me: MotionEvent) {
    }

    override fun onChartDoubleTapped(me: MotionEvent) {
    }
}
