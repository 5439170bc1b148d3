package com.cylerix.kanji.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

class AutoBreakContainer : LinearLayout {

    internal var line: LinearLayout? = null
    internal var width: Int = 0
    private var isCenter = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        clipChildren = false
        layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // The listener removes itself on the first layout pass and does nothing else.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    fun setCenter() {
        gravity = Gravity.CENTER
    }

    /**
     * Views flow into horizontal rows stacked vertically. The first row is created lazily on the
     * first add.
     */
    fun add(view: View, handler: Handler?) {
        if (line == null) {
            line = newLine()
        }
        // Once laid out, move the view to a new line if it overflows the current one
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Overflow is only known after layout, and is measured against the view's own row;
                // a view first in its row stays even when wider. The view moves to a fresh row and
                // is re-added, which registers a new listener.
                val row = view.parent as ViewGroup
                if (view.right >= row.width && row.indexOfChild(view) > 0) {
                    row.removeView(view)
                    line = null
                    add(view, handler)
                } else {
                    // Message 0 is sent once the view has settled on a row without overflowing.
                    handler?.sendEmptyMessage(0)
                }
            }
        })
        // A view can have only one parent, so it is detached first.
        val parent = view.parent as ViewGroup?
        parent?.removeView(view)
        line!!.addView(view)
    }

    fun setCenter(isCenter: Boolean) {
        this.isCenter = isCenter
    }

    private fun newLine(): LinearLayout {
        val line = LinearLayout(context)
        line.clipChildren = false
        line.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centering applies only to rows created after setCenter(true).
        if (isCenter) {
            line.gravity = Gravity.CENTER
        }
        addView(line)
        return line
    }

    fun clear() {
        removeAllViews()
        // Cleared so the next add starts a new row.
        line = null
    }
}
