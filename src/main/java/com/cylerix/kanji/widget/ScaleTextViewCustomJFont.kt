/*
 * Scaling-animation text view from the htextview library that draws with the kanji font.
 * Construction takes the three style typefaces from TextViewCustomJFont when that class has
 * already loaded them, and otherwise loads the bundled asset. It stores them in its own companion
 * fields and applies the one matching the style set in the layout.
 */
package com.cylerix.kanji.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.hanks.htextview.scale.ScaleTextView

/**
 * TextView che adotta un font per le scritture dei kanji
 */
class ScaleTextViewCustomJFont(context: Context?, attrs: AttributeSet?) : ScaleTextView(context, attrs) {
    /**
     * Runs after the ScaleTextView constructor has read the layout attributes, so the style
     * checked below is the one from XML.
     */
    init {
        // riusa i font già caricati da TextViewCustomJFont
        font = if (TextViewCustomJFont.font == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else TextViewCustomJFont.font
        bfont = if (TextViewCustomJFont.bfont == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else TextViewCustomJFont.bfont
        bbfont = if (TextViewCustomJFont.bbfont == null) Typeface.createFromAsset(this.context.assets, "fonts/FSAhkioRegular.otf") else TextViewCustomJFont.bbfont
        applyStyledTypeface()
    }

    /**
     * Applica il font in base allo stile corrente
     */
    private fun applyStyledTypeface() {
        // Bold-italic maps to bbfont and bold to bfont. Every other style, including plain italic
        // or no typeface at all, maps to font.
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


    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    companion object {
        var font: Typeface? = null
        var bfont: Typeface? = null
        var bbfont: Typeface? = null
    }
}
