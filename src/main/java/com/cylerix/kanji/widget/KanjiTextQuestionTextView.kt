/*
 * A kanji-font text view that swaps its text with a cross-fade: the view fades out, the new text
 * is set, then the view fades back in.
 */
package com.cylerix.kanji.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

class KanjiTextQuestionTextView(context: Context?, attrs: AttributeSet?) : TextViewCustomJFont(context, attrs) {

    fun animateText(text: String) {
        val fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        fadeOut.duration = 300
        val fadeIn = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f)
        fadeIn.duration = 300

        // The text is replaced only when the fade-out ends, so it changes while the view is fully
        // transparent; a swap takes 300 ms out plus 300 ms in.
        fadeOut.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                setText(text)
                fadeIn.start()
            }
        })

        fadeOut.start()
    }

    companion object {
        var font: Typeface? = null
        var bfont: Typeface? = null
        var bbfont: Typeface? = null
    }
}
