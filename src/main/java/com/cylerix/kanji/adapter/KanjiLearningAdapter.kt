/*
 * Lists kanji cards showing level, character and meaning, and opens KanjiDetailActivity when a
 * card is tapped. The intent carries both the tapped KanjiEntry and the whole kanjis list as
 * extras, so these types must be ones an Intent can hold. Each holder keeps the entry it was last
 * bound to, and its click listener reads that entry.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.widget.AutoResizeWithFontTextView
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont

class KanjiLearningAdapter(internal val context: Context, val kanjis: ArrayList<KanjiEntry>) : RecyclerView.Adapter<KanjiLearningAdapter.ViewHolder>() {

    /**
     * Copy filled once in init; later adds to or removes from kanjis do not change it.
     */
    val all = arrayListOf<KanjiEntry>()
    init {
        all.addAll(kanjis)
    }
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLevel = itemView.findViewById<TextViewCustomFont>(R.id.tvLevel)!!
        val tvTitle = itemView.findViewById<TextViewCustomJFont>(R.id.tvTitle)!!
        val tvMean = itemView.findViewById<AutoResizeWithFontTextView>(R.id.tvMean)!!

        /**
         * Assigned in onBindViewHolder; reading it before the first bind throws, and rebinding
         * makes a recycled row open the kanji it now shows.
         */
        lateinit var kanji: KanjiEntry

        init {
            itemView.findViewById<LinearLayout>(R.id.lnContainer).setOnClickListener {
                val intent = Intent(context, KanjiDetailActivity::class.java)
                intent.putExtra("kanji", kanji)
                // The full list goes with the tapped kanji, not only the single entry.
                intent.putExtra("kanjis", kanjis)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_learning_kanji, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.kanji = kanjis[position]
        // The text_level string is formatted with the kanji's n value as its one argument.
        holder.tvLevel.text = context.getString(R.string.text_level, holder.kanji.n)
        holder.tvTitle.text = holder.kanji.kanji
        holder.tvMean.text = holder.kanji.mean
    }

    override fun getItemCount(): Int {
        return kanjis.size
    }
}
