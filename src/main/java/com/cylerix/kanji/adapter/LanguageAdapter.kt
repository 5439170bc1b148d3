/*
 * Lists languages, each with a name and an icon, and passes the tapped Language to the
 * LanguageHandler given at construction. Each holder remembers the Language it was last bound to,
 * so the click listener attached once in init reports the item the row shows now, even after
 * recycling.
 */
package com.cylerix.kanji.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.jporolibs.widget.TextViewCustomFont
import com.cylerix.kanji.R
import com.cylerix.kanji.entry.Language

class LanguageAdapter(private val languages: ArrayList<Language>, internal val handler: LanguageHandler) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    /**
     * Callback for a tapped row; the caller decides what choosing a language does.
     */
    interface LanguageHandler {
        fun selected(language: Language)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvLanguage: TextViewCustomFont
        val ivIcon: ImageView
        /**
         * Assigned in onBindViewHolder; a click before the first bind would throw because it is
         * not yet initialized.
         */
        lateinit var language: Language

        init {
            tvLanguage = itemView.findViewById<TextViewCustomFont>(R.id.tvLanguage)!!
            ivIcon = itemView.findViewById<ImageView>(R.id.ivIcon)!!

            itemView.findViewById<LinearLayout>(R.id.lnContainer).setOnClickListener {
                // The handler gets the row's Language object, not its position.
                handler.selected(language)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val language = languages[position]
        holder.language = language
        holder.tvLanguage.setText(language.language)
        // icon is used as a drawable resource id.
        holder.ivIcon.setImageResource(language.icon)
    }

    override fun getItemCount(): Int {
        return languages.size
    }
}
