/*
 * AppCompat text view that replaces its typeface with bundled Ubuntu fonts according to its style.
 * The three typefaces live in companion fields shared by all instances. The first view constructed
 * reads the asset files, and later views reuse the same objects.
 */
package com.cylerix.kanji.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.cylerix.jporolibs.util.PrefUtil

/**
 * TextView che adotta un font bello
 */
open class TextViewCustomFont(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        PrefUtil.getString(this.context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_")
        font = if (font == null) Typeface.createFromAsset(this.context.assets, "fonts/Ubuntu-R.ttf") else font
        bfont = if (bfont == null) Typeface.createFromAsset(this.context.assets, "fonts/Ubuntu-M.ttf") else bfont
        bbfont = if (bbfont == null) Typeface.createFromAsset(this.context.assets, "fonts/Ubuntu-B.ttf") else bbfont
        // Must follow the assignments above, or the first view would select a still-null typeface.
        // Bold-italic gets Ubuntu-B, bold gets Ubuntu-M, anything else Ubuntu-R.
        applyStyledTypeface()
    }

    companion object {
        var font: Typeface? = null
        var bfont: Typeface? = null
        var bbfont: Typeface? = null
    }

    /**
     * Applica il font in base allo stile corrente
     */
    private fun applyStyledTypeface() {
        try {
            if (typeface != null && typeface.style == Typeface.BOLD_ITALIC) {
                typeface = bbfont
            } else if (typeface != null && typeface.style == Typeface.BOLD) {
                typeface = bfont
            } else {
                typeface = font
            }
        } catch (e: Exception) {
        }
    }
}
