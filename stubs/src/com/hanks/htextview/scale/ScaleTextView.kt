// A small stand-in for the outside library HTextView (ScaleTextView), written for this app:
// animateText shows the new text growing from a smaller scale.
package com.hanks.htextview.scale

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class ScaleTextView(context: Context?, attrs: AttributeSet?) : TextView(context, attrs) {
    fun animateText(text: CharSequence?) {
        setText(text)
        scaleX = 0.5f
        scaleY = 0.5f
        animate().scaleX(1f).scaleY(1f).setDuration(300).start()
    }
}
