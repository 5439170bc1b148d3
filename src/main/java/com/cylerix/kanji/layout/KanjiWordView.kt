/*
 * Shows one word as main text with an optional reading, colored and blurred by the flags given at
 * construction. The flags are read only once, so changing isForcus later does not recolor the
 * view.
 */
package com.cylerix.kanji.layout

import android.content.Context
import android.graphics.BlurMaskFilter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.widget.TextViewCustomJFont

class KanjiWordView : LinearLayout {
    private val view: View
    val isA: Boolean
    var isForcus: Boolean

    constructor(context: Context ,
                kanji: String ,
                hira: String ,
                isA: Boolean ,
                isShowKanji: Boolean ,
                isShowHira: Boolean ,
                isForcus: Boolean ) : super(context) {
        this.isA = isA
        this.isForcus = isForcus
        view = LayoutInflater.from(context).inflate(R.layout.layout_kanji_word_view, this)
        findViewById<TextViewCustomJFont>(R.id.tvKanji).text = kanji
        findViewById<TextViewCustomJFont>(R.id.tvHiragana).text = hira
        findViewById<TextViewCustomJFont>(R.id.tvHiragana).visibility = if (isShowHira) VISIBLE else View.GONE
        // Focus takes priority over isA: focused words are red, otherwise isA picks the primary
        // color, and all other words are white. The reading is black when isA holds, else the
        // primary color.
        findViewById<TextViewCustomJFont>(R.id.tvKanji).setTextColor(ContextCompat.getColor(context, if (this.isForcus) R.color.md_red_900 else if (this.isA) R.color.colorPrimary else R.color.md_white_1000))
        findViewById<TextViewCustomJFont>(R.id.tvHiragana).setTextColor(ContextCompat.getColor(context,
                if (this.isA) R.color.md_black_1000 else R.color.colorPrimary))

        if (isShowKanji) {
            findViewById<TextViewCustomJFont>(R.id.tvKanji).paint.maskFilter = null
        } else {
            // BlurMaskFilter is not drawn on hardware-accelerated layers, so the view switches to
            // software rendering first. It then hides the word behind a blur whose radius is a
            // third of the text size, for example 10px for 30px text.
            findViewById<TextViewCustomJFont>(R.id.tvKanji).setLayerType(LAYER_TYPE_SOFTWARE, null)
            val radius = findViewById<TextViewCustomJFont>(R.id.tvKanji).textSize / 3
            val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
            findViewById<TextViewCustomJFont>(R.id.tvKanji).paint.maskFilter = filter
        }
    }
}
