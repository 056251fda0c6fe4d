/*
 * Renders StrokeTextView into a bitmap so real pixels can be counted. The view gets a red 6 px
 * stroke from attributes, as a layout would give it, and blue text. The test expects both colours
 * to appear, and the paint to be back to FILL and blue after drawing.
 */
package com.example.dengxiaoqing.hydrologyweather.Utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.example.dengxiaoqing.hydrologyweather.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StrokeTextViewTest {

    @Test
    fun drawsTheOutlineUnderTheTextAndRestoresThePaint() {
        // The attributes as a layout gives them to the inflater.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.stextview_strokeColor, "#FF0000")
            .addAttribute(R.attr.stextview_strokeWidth, "6px")
            .build()
        val view = StrokeTextView(RuntimeEnvironment.getApplication(), attrs)
        view.text = "HI"
        view.textSize = 60f
        view.setTextColor(Color.BLUE)
        // An UNSPECIFIED spec lets the view size itself to its text. layout then gives it that
        // size, so the bitmap just fits.
        val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(spec, spec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))

        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Only exact colours count, and antialiased edges are blended, so these counts cover solid
        // stroke and fill pixels. Twenty asks only that some of each exist.
        assertTrue(pixels.count { it == Color.RED } > 20)
        assertTrue(pixels.count { it == Color.BLUE } > 20)
        // After draw the paint must hold the text's style and colour again, so the stroke pass is
        // expected to put them back.
        assertEquals(Paint.Style.FILL, view.paint.style)
        assertEquals(Color.BLUE, view.paint.color)
    }
}
