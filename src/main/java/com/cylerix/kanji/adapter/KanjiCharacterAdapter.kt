/*
 * Shows a list of kanji entries, each as a single character, and opens KanjiDetailActivity with
 * the tapped entry and the whole list. Binding sets the character right away. It then reads the
 * entry's remembered mark from the database on a background thread, and afterwards picks the
 * item's background and text colour on the UI thread. The first bind also starts a one-step
 * tutorial pointing at that item view.
 */
package com.cylerix.kanji.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.widget.TextViewCustomJFont
import java.util.ArrayList
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class KanjiCharacterAdapter(private val context: Context, val kanjis: List<KanjiEntry>)
    : RecyclerView.Adapter<KanjiCharacterAdapter.ViewHolder>(){

    /**
     * Keeps the tutorial to one start per adapter instance; it is set in onBindViewHolder before
     * the showcase starts.
     */
    var isShowCased = false

    inner class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        /**
         * Nullable only by declaration; the binding code dereferences it with !!, so
         * R.id.tv_content must exist in the item layout.
         */
        val tv:TextViewCustomJFont ?
        lateinit var kanji:KanjiEntry

        init {
            // The click listener is added once per holder, and detail() reads whichever entry was
            // bound last.
            tv = itemView.findViewById(R.id.tv_content)
            val lnContainer:LinearLayout = itemView.findViewById(R.id.lnContainer)
            lnContainer.setOnClickListener {
                detail()
            }
        }

        fun detail() {
            val intent = Intent(context, KanjiDetailActivity::class.java)
            intent.putExtra("kanji", kanji)
            // The cast needs the constructor's list to be an ArrayList at runtime; the extra then
            // goes in as a Serializable list.
            intent.putExtra("kanjis", kanjis as ArrayList<KanjiEntry>)
            context.startActivity(intent)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_character_kanji, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val kanjiEntry = kanjis.get(position)
        holder.kanji = kanjiEntry

        holder.tv!!.text = kanjiEntry.kanji

        // The remembered lookup runs off the main thread; a holder recycled for another entry
        // meanwhile is left to that entry's lookup.
        doAsync {
            // Writes the flag onto the shared entry object, so the flag stays on the item in the
            // list after the lookup.
            kanjiEntry.isRemembered = context.getDatabase().isMarked(kanjiEntry.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED)
            uiThread {
                if (holder.kanji == kanjiEntry) {
                    holder.tv!!.setBackgroundResource(if(kanjiEntry.isRemembered) R.drawable.rounded_textview2 else R.drawable.rounded_textview)
                    holder.tv!!.setTextColor(ContextCompat.getColor(context, if(kanjiEntry.isRemembered) R.color.md_white_1000 else R.color.colorPrimary))
                }
            }
        }

        if(!isShowCased){
            // Set before showcase() is called, so a failing showcase is not retried on later
            // binds.
            isShowCased = true
            showcase(holder.itemView)
        }
    }

    override fun getItemCount(): Int {
        return kanjis.size
    }

    private fun showcase(view:View){
        try {
            val config = ShowcaseConfig()
            config.setDelay(500) // half second delay

            // Requires context to be an Activity; a failed cast is caught below like any other
            // exception.
            val sequence = MaterialShowcaseSequence(context as Activity, "SHOWCASE_1")

            sequence.setConfig(config)

            sequence.addSequenceItem(view, context.getString(R.string.text_tutorial_1), context.getString(R.string.text_got_it))
            sequence.start()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
