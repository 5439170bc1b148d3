/*
 * Binds kanji flash cards to a RecyclerView, one inflated card per entry in the nullable kanji
 * list, with an empty list when it is null. Each bind fills the kanji and meaning at once and
 * updates the readings and the favourite icon later from background work. Tapping a card opens
 * KanjiDetailActivity with that entry and the whole list, and tapping the heart flips the
 * favourite both in memory and in the database. The adapter keeps one visibility flag that applies
 * to every card's meaning, and setShow changes it.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread

class FlashCardAdapter(internal val context: Context, internal val kanjis: List<KanjiEntry>?) : RecyclerView.Adapter<FlashCardAdapter.ViewHolder>() {
    /**
     * Shared by all rows; onBindViewHolder reads it to show or hide each meaning.
     */
    private var isVisible = true

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Written on every bind so the click listener, set once in init, reads the position the
         * recycled holder currently shows rather than the one it was created for.
         */
        internal var position: Int = 0
        val tvMean: TextViewCustomFont? = itemView.findViewById(R.id.tv_mean)
        val tvOnyomi: TextViewCustomJFont? = itemView.findViewById(R.id.tv_onyomi)
        val tvKunyomi: TextViewCustomJFont? = itemView.findViewById(R.id.tv_kunyomi)
        val ivFavorite: ImageView? = itemView.findViewById(R.id.iv_favorite)
        val tvKanji: TextViewCustomJFont? = itemView.findViewById(R.id.tv_kanji)

        init {
            itemView.setOnClickListener {
                // The detail screen gets both the tapped entry and the full list, so it can step
                // through the other cards.
                val intent = Intent(context, KanjiDetailActivity::class.java)
                intent.putExtra("kanji", kanjis!![position])
                intent.putExtra("kanjis", kanjis as ArrayList<KanjiEntry>)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flashcard, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.position = position
        val entry = kanjis!![position]
        holder.tvMean!!.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        holder.tvKanji!!.text = entry.kanji
        // Readings arrive through a background callback and are set on the UI thread. A slash in a
        // reading becomes a line break, and an empty reading clears text left over from a recycled
        // holder.
        entry.getDetail(context) {
            context.runOnUiThread {
                holder.tvOnyomi!!.text = if (TextUtils.isEmpty(it.onyomi)) "" else it.onyomi.replace("/", "\r\n")
                holder.tvKunyomi!!.text = if (TextUtils.isEmpty(it.kunyomi)) "" else it.kunyomi.replace("/", "\r\n")
            }
        }
        holder.tvMean!!.text = entry.mean
        // Shows the cached favourite flag first, so the icon is right before the database answer
        // arrives.
        holder.ivFavorite!!.setImageResource(if (entry.isFavouriteAdded) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        holder.tvMean.visibility = if (isVisible) View.VISIBLE else View.GONE
        // Refreshes the flag from the database off the UI thread, stores it back into the entry,
        // then redraws the icon on the UI thread.
        doAsync {
            entry.isFavouriteAdded = context.getDatabase().isMarked(entry.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_FAVORITE)
            uiThread {
                holder.ivFavorite.setImageResource(if (entry.isFavouriteAdded) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
            }
        }

        // Toggles in memory first and redraws the icon at once, so the tap feels instant; the
        // database write follows in the background with the entry's lesson.
        holder.ivFavorite.setOnClickListener {
            entry.isFavouriteAdded = !entry.isFavouriteAdded
            ((context.applicationContext as AbsApp)).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "FCard -> Favorite")
            holder.ivFavorite.setImageResource(if (entry.isFavouriteAdded) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
            doAsync {
                context.getDatabase().mark(entry.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_FAVORITE, entry.isFavouriteAdded, entry.lesson)
            }
        }

    }

    override fun getItemCount(): Int {
        return kanjis?.size ?: 0
    }

    /**
     * Every bound row must be rebound for the new visibility to reach cards already on screen, so
     * the whole data set is marked changed.
     */
    fun setShow(visible: Boolean) {
        isVisible = visible
        notifyDataSetChanged()
    }
}
