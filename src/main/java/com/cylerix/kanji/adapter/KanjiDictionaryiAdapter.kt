/*
 * Shows kanji dictionary cards, each with the character and a shortened first meaning, and narrows
 * them by search text and by level. The kanjis list is what the adapter shows and is changed in
 * place. The all list is a copy taken at construction, and every filter pass rebuilds kanjis from
 * it. Both filter overloads end in one pass that applies the stored query and the stored level
 * together, reports an empty result to the optional ListHandler, and refreshes the whole list.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.Level
import com.cylerix.kanji.listener.ListHandler
import com.cylerix.kanji.widget.AutoResizeWithFontTextView
import com.cylerix.kanji.widget.SquareCardView
import com.cylerix.kanji.widget.TextViewCustomJFont
import java.util.ArrayList

class KanjiDictionaryiAdapter(private val context: Context, val kanjis:ArrayList<KanjiEntry>, val listHandler: ListHandler?):RecyclerView.Adapter<KanjiDictionaryiAdapter.ViewHolder>(){


    /**
     * Stored so that changing only the level re-applies the last search text.
     */
    var query = ""
    var level = Level.All

    /**
     * Filled once in init; entries added to kanjis later are not part of the filter source.
     */
    val all = ArrayList<KanjiEntry>()


    init {
        all.addAll(kanjis)
    }

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        val tvKanji:TextViewCustomJFont = itemView.findViewById(R.id.tv_content)
        val tvMean:AutoResizeWithFontTextView = itemView.findViewById(R.id.tv_mean)
        val lnContainer:SquareCardView = itemView.findViewById(R.id.ln_container)
        lateinit var kanji:KanjiEntry

        init {
            val lnClickArea:LinearLayout = itemView.findViewById(R.id.lnClickArea)
            lnClickArea.setOnClickListener {
                detail()
            }
            lnContainer.visibility = View.VISIBLE
        }

        fun detail() {
            val intent = Intent(context, KanjiDetailActivity::class.java)
            intent.putExtra("kanji", kanji)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dictionary_kanji, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val kanjiEntry = kanjis.get(position)
        holder.kanji = kanjiEntry

        // Set on every bind so that a recycled view starts again from 12sp.
        holder.tvMean.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f);
        holder.tvKanji.text = kanjiEntry.kanji

        // first meaning only, without parenthesized notes
        holder.tvMean.text = kanjiEntry.mean.split(";").get(0).replace("\\((.*?)\\)".toRegex(),"").trim()



        // Example: positions 0 to 3 give white, grey, white, grey; positions 4 to 7 add 1 and give
        // grey, white, grey, white. The colours swap every four items, which makes a checkerboard
        // when rows hold four cards.
        val colorId = if(((position + position/4) % 2 == 0)) R.color.md_white_1000 else R.color.md_grey_100
        holder.lnContainer.setCardBackgroundColor(ContextCompat.getColor(context, colorId))

    }

    override fun getItemCount(): Int {
        return kanjis.size
    }

    fun filter(query:String) {
        this.query = query

        // Mutates the list passed in by the caller, because the adapter shares that list.
        kanjis.clear()

        val filter = query.toLowerCase()

        all.forEach {
            // Level.All lets every entry through; any other level keeps only entries whose n
            // equals level.value.
            if(level != Level.All && level.value != it.n){
                return@forEach
            }

            // A blank or whitespace-only query matches everything. Otherwise the untrimmed,
            // lower-cased query must appear in the entry's non-empty search text.
            if(TextUtils.isEmpty(query.trim()) || (!TextUtils.isEmpty(it.search) && it.search.toLowerCase().contains(filter))){
                kanjis.add(it)
            }
        }

        if(kanjis.size == 0) listHandler?.onEmpty(true) else listHandler?.onEmpty(false)
        // Called even when nothing changed, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    fun filter(level: Level) {

        // Picking the current level again skips the rebuild.
        if(level != this.level){
            this.level = level
            filter(query)
        }
    }
}
