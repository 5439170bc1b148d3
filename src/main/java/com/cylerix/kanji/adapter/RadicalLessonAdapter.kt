/*
 * Shows radicals as expandable lesson rows, each with a title, reading and meaning, plus a nested
 * six-column grid of that radical's kanji. The open or closed state is kept on each RadicalEntry
 * through isExpanded, not on the view, so binding can restore it and a click flips it before the
 * layout toggles. Tapping the detail icon saves that row's holder in the adapter's holder field
 * and opens RadicalDetailActivity with the entry. refresh() later re-notifies the kanji grid of
 * that one row.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.radical.RadicalDetailActivity
import com.cylerix.kanji.entry.RadicalEntry
import com.cylerix.kanji.widget.AutoResizeWithJFontTextView
import com.cylerix.kanji.widget.TextViewCustomJFont

import java.util.ArrayList

class RadicalLessonAdapter(val context: Context, private val radicals: ArrayList<RadicalEntry>)
    : RecyclerView.Adapter<RadicalLessonAdapter.ViewHolder>() {

    /**
     * The last row whose detail icon was tapped. It stays unset until the first tap, which is why
     * refresh() checks isInitialized.
     */
    lateinit var holder: ViewHolder

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_radical_lesson, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return radicals.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val radical = radicals[position]
        holder.radical = radical

        // The title uses only the first comma-separated meaning, trimmed and upper-cased, for
        // example "water, liquid" gives "WATER". A meaning with no comma is used whole.
        holder.tvTitle.text = context.getString(R.string.text_radical_value, radical.mean.split(",")[0].trim().toUpperCase(), radical.radical)
        holder.tvReading.text = radical.reading.trim()
        holder.tvMean.text = radical.mean.trim()

        // A non-recyclable holder is kept out of the reuse pool, so this row's expandable state
        // and nested grid stay tied to it.
        holder.setIsRecyclable(false)
        holder.expandableLayout.setInRecyclerView(true)
        holder.expandableLayout.setExpanded(radical.isExpanded)

        holder.itemView.setOnClickListener {
            // The new flag is the opposite of the layout's state before toggle(), so it matches
            // the state once the animation ends.
            radical.isExpanded  = !holder.expandableLayout.isExpanded
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Radical -> Exp/Col")
            holder.expandableLayout.toggle()
        }

        // A new layout manager and adapter are built on every bind. The !! throws if the entry has
        // no kanji list.
        holder.rcv.layoutManager = GridLayoutManager(context, 6)
        val kanjiCharacterAdapter = KanjiCharacterAdapter(context, radical.kanjis!!)
        kanjiCharacterAdapter.isShowCased = true
        holder.rcv.adapter = kanjiCharacterAdapter

        holder.ivDetail.setOnClickListener {
            // Remembers the row whose detail screen was opened so refresh() can update its grid.
            this.holder = holder
            val intent = Intent(context, RadicalDetailActivity::class.java)
            intent.putExtra("radical", radical)
            context.startActivity(intent)
        }
    }

    /**
     * Does nothing until a detail icon has been tapped. After that it re-notifies only the grid of
     * the row that was tapped last.
     */
    fun refresh() {
        if (this::holder.isInitialized)
            holder.rcv.adapter?.notifyDataSetChanged()
    }

    /**
     * A nested class, not an inner one, so holders keep no reference to the adapter.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var radical: RadicalEntry
        val tvTitle: TextViewCustomJFont = view.findViewById(R.id.tvTitle)
        val tvMean: AutoResizeWithJFontTextView = view.findViewById(R.id.tvMean)
        val tvReading: TextViewCustomJFont = view.findViewById(R.id.tvReading)
        val ivDetail: ImageView = view.findViewById(R.id.ivDetail)
        val expandableLayout: ExpandableLinearLayout = view.findViewById(R.id.expandableLayout)
        val rcv: RecyclerView = view.findViewById(R.id.rcv)
    }
}
