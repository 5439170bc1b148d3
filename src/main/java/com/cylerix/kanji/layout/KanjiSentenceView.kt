/*
 * Turns a marked-up sentence into a row of KanjiWordViews inside a FlexboxLayout, so words wrap
 * across lines. Each setText call clears the container and rebuilds it, passing the same display
 * flags to every word.
 */
package com.cylerix.kanji.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.cylerix.kanji.R

class KanjiSentenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {
    private val view: View

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_kanji_sentence_view, this)
    }

    fun setText(sentence: String, isA: Boolean, isShowKanji: Boolean, isShowKana: Boolean, isForcus: Boolean) {
        findViewById<FlexboxLayout>(R.id.container).removeAllViews()
        val words = ArrayList<String>()
        val length = sentence.length
        var word = ""
        var inWord = 0
        // Text between '[' and ']' forms one word, and any other character is its own word, so
        // "[ab|xy]c" gives "ab|xy" and "c". Text after an unclosed '[' is dropped.
        for (i in 0 until length) {
            if (sentence[i] == '[') {
                inWord = 1
                continue
            }
            if (sentence[i] == ']') {
                words.add(word)
                word = ""
                inWord = 0
                continue
            }
            if (inWord != 0)
                word += sentence[i]
            else
                words.add(sentence[i] + "")
        }
        for (w in words) {
            val wArr = w.split("|")
            // The part before '|' is the main text and the part after it is the reading. Without
            // '|' the reading is empty.
            val v = KanjiWordView(context, wArr[0], if (wArr.size == 1) "" else wArr[1], isA, isShowKanji, isShowKana, isForcus)
            findViewById<FlexboxLayout>(R.id.container).addView(v)
        }
    }
}
