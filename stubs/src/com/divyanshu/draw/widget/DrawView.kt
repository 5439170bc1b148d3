// A small stand-in for the outside library DrawView (com.divyanshu.draw), written for this app:
// finger drawing with undo, redo and clear.
package com.divyanshu.draw.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class DrawView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val lines = ArrayList<Pair<Path, Paint>>()
    private val undone = ArrayList<Pair<Path, Paint>>()
    private var strokeWidth = 8f
    private var color = Color.BLACK

    fun setStrokeWidth(width: Float) { strokeWidth = width }

    fun setColor(color: Int) { this.color = color }

    fun undo() { if (lines.isNotEmpty()) { undone.add(lines.removeAt(lines.size - 1)); invalidate() } }

    fun redo() { if (undone.isNotEmpty()) { lines.add(undone.removeAt(undone.size - 1)); invalidate() } }

    /**
     * Clearing also drops the undone strokes in this stub, so undo cannot bring them back; the
     * library keeps the cleared strokes and restores them on the next undo.
     */
    fun clearCanvas() { lines.clear(); undone.clear(); invalidate() }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                    it.style = Paint.Style.STROKE; it.strokeWidth = strokeWidth; it.color = color
                    it.strokeCap = Paint.Cap.ROUND; it.strokeJoin = Paint.Join.ROUND
                }
                lines.add(Path().apply { moveTo(event.x, event.y); lineTo(event.x, event.y) } to paint)
                undone.clear()
            }
            MotionEvent.ACTION_MOVE -> lines.lastOrNull()?.first?.lineTo(event.x, event.y)
            else -> return true
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        for ((path, paint) in lines) canvas.drawPath(path, paint)
    }
}
