/*
 * Shows challenges as tappable cards from the item_mission_kanji2 layout, with the layout's own
 * text size and no language preference. Each card shows a shortened answer and is colored by
 * status. Taps on open challenges reach the listener once setTouchable(true) has been called, and
 * answer() redraws a card after its status changes.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.cylerix.kanji.R
import com.cylerix.kanji.entry.ChallengeEntry
import com.cylerix.kanji.listener.OnChallengeAnswer

class MissionKanjiAdapter2(private val context: Context, private val challenges: List<ChallengeEntry>, private val onChallengeAnswer: OnChallengeAnswer) : RecyclerView.Adapter<MissionKanjiAdapter2.ViewHolder>() {
    /**
     * False until setTouchable(true), so early taps do nothing.
     */
    private var isTouchable: Boolean = false
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvKanji: TextView
        var cardView: CardView
        /**
         * Assigned in onBindViewHolder each time the holder is reused, so a tap always refers to
         * the row's current challenge.
         */
        lateinit var challenge: ChallengeEntry

        init {
            tvKanji = itemView.findViewById(R.id.tvContent)
            cardView = itemView.findViewById(R.id.lnContainer)

            cardView.setOnClickListener { itemSelected() }
        }

        internal fun itemSelected() {
            if (!isTouchable) {
                return
            }

            // only challenges with status 0 or 1 can still be answered
            if (challenge.status == ChallengeEntry.STATUS_NONE || challenge.status == ChallengeEntry.STATUS_WAIT) {
                onChallengeAnswer.answer(challenge)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_mission_kanji2, parent, false)
        return ViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val challenge = challenges[position]

        holder.challenge = challenge
        holder.tvKanji.text = format(challenge.answer)
        // All three visual properties are set in every branch, so a reused holder takes on the new
        // status's look in full. Correct gives white text on the correct color, incorrect gives
        // white on grey, and both are flat.
        if (challenge.status == ChallengeEntry.STATUS_CORRECT) {
            holder.tvKanji.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
            holder.cardView.cardElevation = 0f
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorCorrect))
        } else if (challenge.status == ChallengeEntry.STATUS_INCORRECT) {
            holder.tvKanji.setTextColor(ContextCompat.getColor(context, R.color.md_white_1000))
            holder.cardView.cardElevation = 0f
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.md_grey_500))
        } else {
            holder.tvKanji.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            // A recycled holder may still show an answered card.
            holder.cardView.cardElevation = context.resources.getDimension(R.dimen.cardview_default_elevation)
            holder.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.cardview_light_background))
        }
    }

    // Keeps the first "/"-separated variant and strips any parenthesized parts
    private fun format(format: String?): String {
        if (TextUtils.isEmpty(format))
            return ""
        // A trailing "/" leaves an empty last piece, and dropLastWhile discards it.
        val array = format!!.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
        // "mizu (water)/sui" keeps "mizu (water)", the lazy regex deletes "(water)", and trim
        // leaves "mizu". Only ASCII parentheses are matched.
        return array[0].replace("\\(.*?\\)".toRegex(), "").trim { it <= ' ' }
    }

    override fun getItemCount(): Int {
        return challenges.size
    }

    fun answer(challenge: ChallengeEntry) {
        // Uses equals to find the position; the row is redrawn from the challenge's current
        // status.
        notifyItemChanged(challenges.indexOf(challenge))
    }

    fun setTouchable(isTouchable: Boolean) {
        this.isTouchable = isTouchable
    }
}
