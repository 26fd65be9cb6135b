/*
 * Marks every touch as handled by returning true, so touches stop at the view it is attached to.
 */
package com.ixlevik.air.ui.main.devices

import android.view.MotionEvent
import android.view.View

internal object ConsumeTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
}
