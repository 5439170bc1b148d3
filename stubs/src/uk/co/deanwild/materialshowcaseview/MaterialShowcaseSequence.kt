// A small stand-in for the outside library MaterialShowcaseView (uk.co.deanwild), written for this
// app: a dimmed overlay that points at each view in turn with its text and a dismiss button; a
// sequence is shown once per id (remembered in SharedPreferences).
package uk.co.deanwild.materialshowcaseview

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

class MaterialShowcaseSequence(private val activity: Activity, private val id: String) {
    private val items = ArrayList<Triple<View, String, String>>()
    private var delay = 0L

    fun setConfig(config: ShowcaseConfig) { delay = config.delay }

    fun addSequenceItem(view: View, content: String, dismissText: String): MaterialShowcaseSequence {
        items.add(Triple(view, content, dismissText))
        return this
    }

    fun start() {
        val prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE)
        if (prefs.getBoolean(id, false)) return
        // The id is marked done before the first item shows, so a sequence left midway never comes
        // back; the library saves how far the sequence got and resumes from there.
        prefs.edit().putBoolean(id, true).apply()
        show(0)
    }

    private fun show(index: Int) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (index >= items.size) return
        root.postDelayed({
            if (!activity.isFinishing) root.addView(Overlay(activity, items[index]) { show(index + 1) })
        }, delay)
    }

    private class Overlay(activity: Activity, item: Triple<View, String, String>, next: () -> Unit) : FrameLayout(activity) {
        private val target = item.first
        private val dim = Paint().apply { color = 0xCC000000.toInt() }
        private val hole = Path()
        private val at = IntArray(2)
        private val own = IntArray(2)

        init {
            setWillNotDraw(false)
            isClickable = true
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            val box = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
            box.addView(TextView(activity).apply { text = item.second; setTextColor(Color.WHITE); textSize = 18f })
            box.addView(Button(activity).apply {
                text = item.third
                setOnClickListener { (this@Overlay.parent as ViewGroup).removeView(this@Overlay); next() }
            })
            target.getLocationInWindow(at)
            val upper = at[1] + target.height / 2 < activity.window.decorView.height / 2
            addView(box, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    if (upper) Gravity.BOTTOM else Gravity.TOP))
        }

        override fun onDraw(canvas: Canvas) {
            target.getLocationInWindow(at)
            getLocationInWindow(own)
            hole.reset()
            hole.fillType = Path.FillType.INVERSE_EVEN_ODD
            hole.addCircle((at[0] - own[0] + target.width / 2).toFloat(), (at[1] - own[1] + target.height / 2).toFloat(),
                    maxOf(target.width, target.height) / 2f + 16, Path.Direction.CW)
            canvas.drawPath(hole, dim)
        }
    }
}
