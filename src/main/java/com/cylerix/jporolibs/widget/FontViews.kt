/*
 * Lets library layouts use the kanji app's font widgets under this package. Two classes only
 * subclass a parent and add nothing. EditTextCustomFont loads the Ubuntu regular font from assets
 * each time one is built.
 */
package com.cylerix.jporolibs.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import com.cylerix.kanji.widget.AutoResizeWithFontTextView

/**
 * The library's font views: the same fonts as the app's widgets.
 */
open class TextViewCustomFont(context: Context?, attrs: AttributeSet?) : com.cylerix.kanji.widget.TextViewCustomFont(context, attrs)

class AutoResizeTextViewCustomFont(context: Context, attrs: AttributeSet?) : AutoResizeWithFontTextView(context, attrs)

class EditTextCustomFont(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        // createFromAsset runs for every new instance and throws when the asset file is absent.
        typeface = Typeface.createFromAsset(context.assets, "fonts/Ubuntu-R.ttf")
    }
}
