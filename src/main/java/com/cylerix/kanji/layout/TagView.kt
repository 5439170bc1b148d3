/*
 * Shows a kanji entry as a tappable tag that opens KanjiDetailActivity for that entry.
 */
package com.cylerix.kanji.layout

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.widget.TextViewCustomJFont

class TagView : LinearLayout {
    private val view: View

    constructor(context: Context, tag: KanjiEntry) : super(context) {
        view = LayoutInflater.from(context).inflate(R.layout.item_kanji_tag, this)
        findViewById<TextViewCustomJFont>(R.id.tvTag).text = tag.kanji
        // With a root given, inflate returns that root, so this listener covers the whole TagView.
        // The entry is passed as the "kanji" extra, so KanjiEntry must be Serializable or
        // Parcelable.
        view.setOnClickListener {
            run {
                val intent = Intent(context, KanjiDetailActivity::class.java)
                intent.putExtra("kanji", tag)
                context.startActivity(intent)
            }
        }
    }
}
