package com.cylerix.kanji.widget

import android.content.Context
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet

/**
 * A TextView in the kanji font whose text shrinks to fit its bounds.
 */
class AutoResizeWithJFontTextView(context: Context?, attrs: AttributeSet?) : TextViewCustomJFont(context, attrs) {
    init {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
    }
}
