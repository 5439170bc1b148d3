// A small stand-in for the outside library kanji-stroke (KanjiStrokeView), written for this app:
// draws the strokes given as SVG path data (109 x 109 units, as in KanjiVG), one after another
// when animated.
package com.github.badoualy.kanjistroke

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.support.v4.graphics.PathParser
import android.util.AttributeSet
import android.view.View

class KanjiStrokeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val strokes = ArrayList<Path>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 4f; color = 0xFF212121.toInt()
        strokeCap = Paint.Cap.ROUND; strokeJoin = Paint.Join.ROUND
    }
    private val part = Path()
    private var autoRun = false
    private var animate = false
    private var autoRunDelay = 0L
    private var animator: ValueAnimator? = null
    /** Strokes drawn so far; the fraction is the part of the next stroke. */
    private var drawn = 0f

    fun setAutoRun(autoRun: Boolean) { this.autoRun = autoRun }

    fun setAnimate(animate: Boolean) { this.animate = animate }

    fun setAutoRunDelay(delay: Long) { autoRunDelay = delay }

    /** Takes the d attribute of each stroke; blank or unreadable entries are skipped. */
    fun loadPathData(paths: List<String>) {
        strokes.clear()
        for (d in paths) if (d.isNotBlank()) {
            try { strokes.add(PathParser.createPathFromPathData(d)) } catch (e: RuntimeException) { }
        }
        animator?.cancel()
        drawn = strokes.size.toFloat()
        if (autoRun && animate) startDrawAnimation(autoRunDelay.toInt()) else invalidate()
    }

    /** Draws the strokes again from the first, after the delay in milliseconds. */
    fun startDrawAnimation(delay: Int) {
        animator?.cancel()
        drawn = 0f
        invalidate()
        animator = ValueAnimator.ofFloat(0f, strokes.size.toFloat()).apply {
            duration = 500L * strokes.size
            startDelay = delay.toLong()
            addUpdateListener { drawn = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val scale = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 109f
        if (scale <= 0) return
        canvas.save()
        canvas.translate(paddingLeft + (width - paddingLeft - paddingRight - 109 * scale) / 2,
                paddingTop + (height - paddingTop - paddingBottom - 109 * scale) / 2)
        canvas.scale(scale, scale)
        strokes.forEachIndexed { i, stroke ->
            if (i + 1 <= drawn) canvas.drawPath(stroke, paint)
            else if (i < drawn) {
                val measure = PathMeasure(stroke, false)
                part.reset()
                measure.getSegment(0f, measure.length * (drawn - i), part, true)
                canvas.drawPath(part, paint)
            }
        }
        canvas.restore()
    }
}
