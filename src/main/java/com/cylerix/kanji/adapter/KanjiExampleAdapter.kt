/*
 * Shows a kanji's example words in a list, each row giving the word, its meaning and its hiragana
 * reading, and lets the user ask for one row's audio. A speaker tap hides that row's icon, shows
 * its progress bar and passes the example to onRelationAction.sound. The adapter keeps the tapped
 * row's view in item, so soundPrepared can later put the icon back. Only one row holds this
 * loading state at a time, because a new tap first restores the row held before.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.cylerix.kanji.R
import com.cylerix.kanji.entry.ExampleEntry
import com.cylerix.kanji.listener.OnRelationAction
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont

class KanjiExampleAdapter(private val context: Context, internal val examples: List<ExampleEntry>?, private val onRelationAction: OnRelationAction) : RecyclerView.Adapter<KanjiExampleAdapter.ViewHolder>() {
    /**
     * Row view now showing the progress bar in place of its speaker icon, or null when no row is;
     * a speaker tap sets it and soundPrepared clears it.
     */
    var item: View? = null


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Refreshed on every bind, so the click listener, attached only once in init, plays the
         * example this recycled holder shows now.
         */
        internal var position: Int = 0
        val tvWord = itemView.findViewById<TextViewCustomJFont>(R.id.tv_content)!!
        val tvMean = itemView.findViewById<TextViewCustomFont>(R.id.tv_mean)!!
        val tvHiragana = itemView.findViewById<TextViewCustomJFont>(R.id.tv_hiragana)!!

        init {
            // Only one item plays at a time: reset the previous one, then show loading until the sound is ready
            itemView.findViewById<ImageView>(R.id.ivSpeaker).setOnClickListener {
                if (this@KanjiExampleAdapter.item != null) {
                    soundPrepared()
                }
                this@KanjiExampleAdapter.item = itemView

                itemView.findViewById<ImageView>(R.id.ivSpeaker)?.visibility = View.INVISIBLE
                itemView.findViewById<ProgressBar>(R.id.pb)?.visibility = View.VISIBLE

                onRelationAction.sound(examples!![position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_example_kanji, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Must be set before the row can be clicked, since the speaker listener indexes examples
        // with it.
        holder.position = position
        val example = examples!![position]
        holder.tvWord.text = example.word
        holder.tvMean.text = example.mean
        holder.tvHiragana.text = example.hiragana
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so no bind or click reaches the examples!! lookups.
        return examples?.size ?: 0
    }

    /**
     * Public so a caller can restore the waiting row once playback is ready; calling it with no
     * row waiting does nothing.
     */
    fun soundPrepared() {
        if (item == null) {
            return
        }
        item?.findViewById<ImageView>(R.id.ivSpeaker)?.visibility = View.VISIBLE
        item?.findViewById<ProgressBar>(R.id.pb)?.visibility = View.INVISIBLE
        // Clearing item makes a second call, or the next speaker tap, skip the reset.
        item = null
    }
}
