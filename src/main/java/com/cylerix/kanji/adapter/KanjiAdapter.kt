/*
 * Binds a list of kanji entries to RecyclerView rows, each showing the character, its meaning and
 * a remembered marker. Each bind reads the marker from the app database on a background thread. It
 * applies the result on the UI thread only if the row still shows that entry. A click opens a
 * detail screen with the entry and the whole list. A long press flips the marker, saves it in the
 * background and updates the row at once. The first row bound in the process also starts a
 * one-item tutorial showcase on that row.
 */
package com.cylerix.kanji.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.listener.ListHandler
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class KanjiAdapter(val context: Context, val kanjis: ArrayList<KanjiEntry>, val listHandler: ListHandler?) : RecyclerView.Adapter<KanjiAdapter.ViewHolder>() {

    /**
     * Holds its own copy of the entries given at construction, so adding to or removing from
     * kanjis later does not change it.
     */
    val all = ArrayList<KanjiEntry>()

    init {
        all.addAll(kanjis)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvKanji: TextViewCustomJFont = itemView.findViewById(R.id.tv_content)
        val tvMean: TextViewCustomFont = itemView.findViewById(R.id.tv_mean)
        val vRemembered: View = itemView.findViewById(R.id.v_remmebered)
        val lnContainer: LinearLayout = itemView.findViewById(R.id.ln_container)

        /**
         * Set in onBindViewHolder before the row can be clicked. The click handlers read it, and
         * the bind lookup compares against it to detect rebinding.
         */
        lateinit var kanji: KanjiEntry

        init {
            lnContainer.setOnClickListener {
                detail()
            }

            lnContainer.setOnLongClickListener {
                remembered()
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                true
            }

            lnContainer.visibility = View.VISIBLE
        }

        fun remembered() {
            (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "List -> Remember")
            // The in-memory flag is flipped first, so the background and toast below show the new
            // state without waiting for the database write.
            kanji.isRemembered = !kanji.isRemembered

            // The entry is taken now, so a holder rebound before the write still marks this one.
            val kanji = kanji
            doAsync {
                context.getDatabase().mark(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED, kanji.isRemembered, kanji.lesson)
            }

            vRemembered.setBackgroundResource(if (kanji.isRemembered) R.drawable.bg_remember else R.drawable.bg_no_remember)

            if (kanji.isRemembered) {
                Toast.makeText(context, R.string.alert_remembered_kanji, Toast.LENGTH_SHORT).show()
            }
        }

        fun detail() {
            context.startActivity(Intent(context, KanjiDetailActivity::class.java).apply {
                putExtra("kanji", kanji)
                // The full list goes along with the chosen entry, so the detail screen receives
                // every entry, not just one.
                putExtra("kanjis", kanjis)
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_kanji, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val kanji = kanjis[position]
        holder.kanji = kanji
        holder.tvKanji.text = kanji.kanji
        holder.tvMean.text = kanji.mean

        doAsync {
            // This writes into the shared entry object, so a later long press toggles from the
            // stored value.
            kanji.isRemembered = context.getDatabase().isMarked(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED)

            // The holder may be rebound to another entry before this runs; it is then left to that
            // entry's lookup.
            uiThread {
                if (holder.kanji == kanji)
                    holder.vRemembered.setBackgroundResource(if (kanji.isRemembered) R.drawable.bg_remember else R.drawable.bg_no_remember)
            }
        }

        // isShowCased lives in the companion object, so every adapter instance shares it and the
        // tutorial is attempted only once per process.
        if (!isShowCased) {
            isShowCased = true

            showcase(holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        // The count follows kanjis, the same list read by position in onBindViewHolder, not the
        // copy in all.
        return kanjis.size
    }

    companion object {
        var isShowCased = false
    }

    private fun showcase(view: View) {
        // The cast to Activity fails when the adapter was built with a non-Activity context. The
        // exception is caught and only printed, so binding carries on.
        try {
            val config = ShowcaseConfig()
            config.delay = 500

            val sequence = MaterialShowcaseSequence(context as Activity, "SHOWCASE_3")

            sequence.setConfig(config)

            sequence.addSequenceItem(view,
                    context.getString(R.string.text_tutorial_3), context.getString(R.string.text_got_it))

            sequence.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun filter(query: String) {

    }
}
