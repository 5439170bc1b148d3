/*
 * Lists JLPT test packs as cards that show a title and a circular progress ring. Each bind first
 * draws the percent held in the entry without animation. It then reads the stored percent from the
 * database off the UI thread, saves it into the entry and animates the ring to it. Tapping a card
 * starts JLPTTestActivity with the pack's level and index.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.guilhe.views.CircularProgressView
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.JLPTTestActivity
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.JLPTPackEntry
import com.cylerix.kanji.widget.TextViewCustomFont
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JLPTPackAdapter(val context: Context, val tests: List<JLPTPackEntry>?) : RecyclerView.Adapter<JLPTPackAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_jlpt_test, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The list must be non-null here, unlike in FlashCardAdapter, which counts a null list as
        // empty.
        return tests!!.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val test = tests!![position]
        // The title is the string resource formatted with the pack's index.
        holder.tvTitle.text = context.getString(R.string.text_test_number, test.index)
        // No animation here, so a recycled holder jumps straight to this pack's last known value.
        holder.progress.setProgress(test.percent, false)
        doAsync {
            // The database is keyed by level and index, so the same pair is what the click passes
            // on.
            test.percent = context.getDatabase().getPercent(test.level, test.index)
            uiThread {
                holder.progress.setProgress(test.percent, true)
            }
        }
        holder.itemView.setOnClickListener {
            val intent = Intent(context, JLPTTestActivity::class.java)
            intent.putExtra("level", test.level)
            intent.putExtra("index", test.index)
            context.startActivity(intent)
        }
    }

    /**
     * Both views are looked up once per inflated card and reused on every rebind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextViewCustomFont = view.findViewById(R.id.tvTitle)
        val progress: CircularProgressView = view.findViewById(R.id.progress)
    }
}
