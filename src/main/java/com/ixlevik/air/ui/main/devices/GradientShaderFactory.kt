package com.ixlevik.air.ui.main.devices

import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable

/**
 * A ShaderFactory implementation that creates a gradient from top to bottom
 * @param colorStops The color stops array for the gradient
 * @param positions The positions array for the color stops
 */
class GradientShaderFactory(
    private val colorStops: IntArray,
    private val positions: FloatArray
) : ShapeDrawable.ShaderFactory() {
    /**
     * Width is unused because the gradient runs at x 0 from top to full height. CLAMP extends the
     * end colors, and colorStops and positions must be the same length.
     */
    override fun resize(width: Int, height: Int): Shader {
        // Vertical gradient (from top to bottom)
        return LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            colorStops, positions,
            Shader.TileMode.CLAMP
        )
    }
}
