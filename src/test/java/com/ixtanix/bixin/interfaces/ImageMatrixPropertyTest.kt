/*
 * Checks that ImageMatrixProperty, used as an ObjectAnimator property, writes and reads an
 * ImageView's image matrix. The evaluator mixes the nine matrix values linearly, so the animation
 * runs from the set translation to a scale.
 */
package com.ixtanix.bixin.interfaces

import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.graphics.Matrix
import android.widget.ImageView
import com.example.dengxiaoqing.hydrologyweather.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageMatrixPropertyTest {

    @Test
    fun animatorSetsAndReadsTheImageMatrix() {
        val view = ImageView(RuntimeEnvironment.getApplication())
        // ImageView reports a set matrix back only with MATRIX scale type, a drawable and a size,
        // hence the three steps.
        view.scaleType = ImageView.ScaleType.MATRIX
        view.setImageResource(R.drawable.tongzhoulogo)
        view.layout(0, 0, 100, 100)
        val property = ImageMatrixProperty()
        val start = Matrix().apply { setTranslate(4f, 0f) }
        property.set(view, start)
        assertEquals(start, property.get(view))

        val end = Matrix().apply { setScale(2f, 3f) }
        val evaluator = TypeEvaluator<Matrix> { f, a, b ->
            val va = FloatArray(9).also { a.getValues(it) }
            val vb = FloatArray(9).also { b.getValues(it) }
            Matrix().apply { setValues(FloatArray(9) { va[it] + f * (vb[it] - va[it]) }) }
        }
        // With one value, the animator reads its start from property.get, which is the
        // translation. end then jumps to the final frame at once, so no looper is needed.
        val animator = ObjectAnimator.ofObject(view, property, evaluator, end)
        animator.start()
        animator.end()
        assertEquals(end, property.get(view))
        // The view's own getter must agree with the property, so the matrix really reached the
        // view.
        assertEquals(end, view.imageMatrix)
    }
}
