/*
 * Shows a list of challenges as tappable cards, each with a shortened form of its answer and
 * colored by the challenge's status. A tap on a card whose challenge is still open goes to the
 * listener, but only after setTouchable(true). After changing a challenge's status, the caller
 * calls answer() so that card is redrawn.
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

import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.kanji.R
import com.cylerix.kanji.entry.ChallengeEntry
import com.cylerix.kanji.listener.OnChallengeAnswer

class MissionKanjiAdapter(private val context: Context, private val challenges: List<ChallengeEntry>, private val onChallengeAnswer: OnChallengeAnswer) : RecyclerView.Adapter<MissionKanjiAdapter.ViewHolder>() {
    /**
     * Starts false, so taps are ignored until the caller enables them.
     */
    private var isTouchable: Boolean = false
    private val fontSize: Int

    init {
        // Read once, when the adapter is built. TextView.textSize is in sp, so "vi" gives 30sp and
        // any other value gives 18sp.
        this.fontSize = if (PrefUtil.getString(this.context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_") == "vi") {
            30
        } else {
            18
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvKanji: TextView
        var cardView: CardView
        /**
         * Set on every bind before the card can be tapped, so itemSelected reads the challenge
         * currently shown.
         */
        lateinit var challenge: ChallengeEntry

        init {
            tvKanji = itemView.findViewById(R.id.tvContent)
            cardView = itemView.findViewById(R.id.lnContainer)
            tvKanji.textSize = fontSize.toFloat()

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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionKanjiAdapter.ViewHolder {
        val itemLayoutView = LayoutInflater.from(parent.context).inflate(R.layout.item_mission_kanji, parent, false)
        return ViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MissionKanjiAdapter.ViewHolder, position: Int) {
        val challenge = challenges[position]

        holder.challenge = challenge
        holder.tvKanji.text = format(challenge.answer)
        // Each branch sets text color, elevation and background, so a recycled holder never keeps
        // the look of the challenge it showed before.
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
        // dropLastWhile removes trailing empty pieces left by a closing "/", e.g. "ki
        // (tree)/moku/" splits to ["ki (tree)", "moku", ""].
        val array = format!!.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
        // The lazy .*? removes each parenthesized group on its own, so "a(b)c(d)" becomes "ac"
        // rather than "a". For the example above, "ki (tree)" becomes "ki " and trim gives "ki".
        return array[0].replace("\\(.*?\\)".toRegex(), "").trim { it <= ' ' }
    }

    override fun getItemCount(): Int {
        return challenges.size
    }

    fun answer(challenge: ChallengeEntry) {
        // Rebinds the row of the first element equal to the given challenge, so its status must be
        // updated before this call.
        notifyItemChanged(challenges.indexOf(challenge))
    }

    fun setTouchable(isTouchable: Boolean) {
        this.isTouchable = isTouchable
    }
}
