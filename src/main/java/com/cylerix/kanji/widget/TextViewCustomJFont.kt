/*
 * Plain TextView that shows kanji in the FSAhkio font. The three style slots are loaded once into
 * companion fields shared by every instance and by subclasses such as KanjiTextQuestionTextView.
 * ScaleTextViewCustomJFont also reads these fields. All three slots are loaded from the same asset
 * file.
 */
package com.cylerix.kanji.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView che adotta un font per le scritture dei kanji
 */
open class TextViewCustomJFont(context: Context?, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        font = if (font == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else font
        bfont = if (bfont == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else bfont
        bbfont = if (bbfont == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else bbfont
        // The style check reads the typeface the TextView constructor set from the layout
        // attributes, so it must run after that constructor and after the font loads above.
        applyStyledTypeface()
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

    companion object {
        var font: Typeface? = null
        var bfont: Typeface? = null
        var bbfont: Typeface? = null
    }
}
