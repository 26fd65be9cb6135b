/*
 * Applies a tint through DrawableCompat; mutate() gives the drawable its own state before the
 * colour is set.
 */
package com.ixlevik.air.util

import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints a drawable in place, mutated first, so other drawables from the same resource keep their
 * colour.
 */
object DrawableTinter {
    fun tint(drawable: Drawable, color: Int) {
        DrawableCompat.setTint(drawable.mutate(), color)
    }
}
