/*
 * Shows a list of radicals in a RecyclerView, one inflated item_radical row per entry.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its text views once.
 * onBindViewHolder then copies the radical's character, meaning and reading into them and stores
 * the entry on the holder. The list is held by reference, and the item count follows its current
 * size.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.cylerix.kanji.R
import com.cylerix.kanji.entry.RadicalEntry
import com.cylerix.kanji.widget.AutoResizeWithFontTextView
import com.cylerix.kanji.widget.AutoResizeWithJFontTextView
import com.cylerix.kanji.widget.TextViewCustomJFont

import java.util.ArrayList

class RadicalAdapter(private val context: Context, val radicals: ArrayList<RadicalEntry>)
    : RecyclerView.Adapter<RadicalAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_radical, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val radical = radicals[position]
        holder.radical = radical
        holder.tvKanji.text = radical.radical
        holder.tvMean.text = radical.mean
        // The size is set again on every bind, so a reused row always starts at 14 and not at
        // whatever its previous item left.
        holder.tvMean.textSize = 14f
        holder.tvReading.text = radical.reading
    }

    override fun getItemCount(): Int {
        return radicals.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set only in onBindViewHolder, so reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var radical: RadicalEntry
        val tvKanji: TextViewCustomJFont = itemView.findViewById(R.id.tv_content)
        val tvMean: AutoResizeWithFontTextView = itemView.findViewById(R.id.tv_mean)
        val tvReading: AutoResizeWithJFontTextView = itemView.findViewById(R.id.tv_reading)
        val lnContainer: LinearLayout = itemView.findViewById(R.id.ln_container)

        init {
            // Clicks on the item are consumed without any action
            lnContainer.setOnClickListener { view ->
            }
        }
    }
}
