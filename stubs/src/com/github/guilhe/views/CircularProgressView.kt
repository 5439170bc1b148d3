// A small stand-in for the outside library CircularProgressView (com.github.guilhe), written for
// this app: a ring filled clockwise to the progress, out of 100.
package com.github.guilhe.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class CircularProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var progress = 0f
        private set
    private val ring = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
    }
    /**
     * This stub reads no layout attributes: the colour is the theme accent or the fixed fallback,
     * and the ring is always 4 dp wide, where the library lets XML set both.
     */
    private val color = TypedValue().let {
        if (context.theme.resolveAttribute(android.R.attr.colorAccent, it, true)) it.data else 0xFF3F51B5.toInt()
    }
    private var animator: ValueAnimator? = null

    fun setProgress(progress: Int, animate: Boolean) = setProgress(progress.toFloat(), animate)

    fun setProgress(progress: Float, animate: Boolean) {
        animator?.cancel()
        val to = progress.coerceIn(0f, 100f)
        if (!animate) {
            this.progress = to
            invalidate()
            return
        }
        animator = ValueAnimator.ofFloat(this.progress, to).apply {
            duration = 600
            addUpdateListener { this@CircularProgressView.progress = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val half = paint.strokeWidth / 2
        ring.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        paint.color = color and 0x33FFFFFF
        canvas.drawOval(ring, paint)
        paint.color = color
        canvas.drawArc(ring, -90f, 360 * progress / 100, false, paint)
    }
}
