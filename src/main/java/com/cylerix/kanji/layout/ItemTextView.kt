/*
 * Inflates a one-label layout into this row and tints the label's background with the given color,
 * so callers get a colored chip showing a single string.
 */
package com.cylerix.kanji.layout

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.widget.TextViewCustomFont

class ItemTextView(private val mContext: Context, private val text: String, private val color: Int) : LinearLayout(mContext) {
    private var view: View? = null
    init {
        init()
    }
    private fun init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_textview, this)
        findViewById<TextViewCustomFont>(R.id.tvText).text = text
        // The label needs a background in its layout, since a null one fails this non-null
        // assignment. MULTIPLY scales each channel, so a white background takes on exactly the
        // given color.
        val background: Drawable = findViewById<TextViewCustomFont>(R.id.tvText).background
        background.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
        findViewById<TextViewCustomFont>(R.id.tvText).background = background
    }
}
