/*
 * Shows the kanji from a finished practice test and colours each one by whether it was answered
 * correctly. Tapping a row passes that row's kanji to onTestResultAction.goDetailKanji. Each
 * holder stores the position it was last bound to, and its click listener, attached once, uses
 * that position to look up the current PracticeTestEntry. A companion helper scales a colour's
 * alpha channel.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.cylerix.kanji.R
import com.cylerix.kanji.entry.PracticeTestEntry
import com.cylerix.kanji.listener.OnTestResultAction

class KanjiTestResultAdapter(private val context: Context, private val practices: List<PracticeTestEntry>, private val onTestResultAction: OnTestResultAction) : RecyclerView.Adapter<KanjiTestResultAdapter.ViewHolder>() {


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvKanji: TextView? = null
        internal var vCorrect: View? = null
        /**
         * Updated on every bind; detail reads it to find the entry behind this row.
         */
        internal var position: Int = 0

        init {
            tvKanji = itemView.findViewById(R.id.tv_content)
            vCorrect = itemView.findViewById(R.id.v_correct)
            itemView.findViewById<LinearLayout>(R.id.ln_container).setOnClickListener { detail() }
        }

        internal fun detail() {
            onTestResultAction.goDetailKanji(practices[position].kanji)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_kanji_test_result, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.position = position
        val kanji = practices[position].kanji
        holder.tvKanji!!.text = kanji.kanji
        // Only RESULT_CORRECT counts as correct; any other value is drawn grey.
        holder.tvKanji!!.setTextColor(ContextCompat.getColor(context, if (practices[position].result == PracticeTestEntry.RESULT_CORRECT) R.color.colorCorrect else R.color.md_grey_500))
        // The correctness marker is hidden on every row, so text colour alone shows the result.
        holder.vCorrect!!.visibility = View.GONE
    }

    override fun getItemCount(): Int {
        return practices.size
    }

    companion object {

        /**
         * Scales only the alpha channel by factor and keeps red, green and blue. For example,
         * alpha 255 with factor 0.5 gives Math.round(127.5) = 128. factor should lie in 0..1 so
         * the alpha stays within 0..255.
         */
        @ColorInt
        fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
            val alpha = Math.round(Color.alpha(color) * factor)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            return Color.argb(alpha, red, green, blue)
        }
    }
}
