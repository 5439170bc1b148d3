/*
 * Shows favourited JLPT test questions as RecyclerView rows: the four choices, the question with
 * its parenthesised part in red, its translation, kanji tags and a favourite toggle. Each bind
 * resets the choice colours, marks the user's pick in the fail colour and the correct choice in
 * the success colour, and appends the translation to the correct choice. The favourite icon is
 * drawn first from the entry's cached flag, then reloaded from the database on a background
 * thread. A tap flips the flag, redraws the icon and writes the new state back in the background.
 * The entries are changed in place, so the caller's list sees the updated favourite values.
 */
package com.cylerix.kanji.adapter

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.flexbox.FlexboxLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.database
import com.cylerix.kanji.entry.JLPTTestEntry
import com.cylerix.kanji.layout.TagView
import com.cylerix.kanji.listener.ListHandler
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteQuestionAdapter(val context: Context, val questions : List<JLPTTestEntry>, val listener: ListHandler) :
    RecyclerView.Adapter<FavoriteQuestionAdapter.ViewHolder>(){

    private val db: DefaultDatabase = DefaultDatabase(context)

    /**
     * Looks up each row's child views once per inflated row, so binding a recycled row does no
     * further findViewById calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextViewCustomJFont = view.findViewById(R.id.tvTitle)
        val ivResult: ImageView = view.findViewById(R.id.ivResult)
        val tvResultA: TextViewCustomFont = view.findViewById(R.id.tvResultA)
        val tvResultB: TextViewCustomFont = view.findViewById(R.id.tvResultB)
        val tvResultC: TextViewCustomFont = view.findViewById(R.id.tvResultC)
        val tvResultD: TextViewCustomFont = view.findViewById(R.id.tvResultD)
        val tvQuestionResult: TextViewCustomJFont = view.findViewById(R.id.tvQuestionResult)
        val ivFavorite: ImageView = view.findViewById(R.id.ivFavorite)
        val tagContainer: FlexboxLayout = view.findViewById(R.id.tagContainer)
        val lnTag: LinearLayout = view.findViewById(R.id.lnTag)
        val tvTranslateQuestion: TextViewCustomFont = view.findViewById(R.id.tvTranslateQuestion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteQuestionAdapter.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_favorite_question, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onBindViewHolder(holder: FavoriteQuestionAdapter.ViewHolder, position: Int) {
        val item = questions[position]
        // Every choice first gets an empty second format argument; only the correct choice is
        // reformatted below with its bracketed translation.
        holder.tvResultA.text = context.getString(R.string.text_result_a, item.a, "")
        holder.tvResultB.text = context.getString(R.string.text_result_b, item.b, "")
        holder.tvResultC.text = context.getString(R.string.text_result_c, item.c, "")
        holder.tvResultD.text = context.getString(R.string.text_result_d, item.d, "")

        if (Build.VERSION.SDK_INT >= 24) {
            // Every ASCII "(" and ")" becomes a font tag, so "a(b)c" renders as "a" then a red "b"
            // then "c".
            holder.tvQuestionResult.text = Html.fromHtml(item.question.replace("(", "<font color=\'#bc002d\'>").replace(")", "</font>"),
                Html.FROM_HTML_MODE_COMPACT)
        } else {
            // The flag-taking overload exists only from API 24; older devices use the one-argument
            // form.
            @Suppress("DEPRECATION")
            holder.tvQuestionResult.text = Html.fromHtml(item.question.replace("(", "<font color=\'#bc002d\'>").replace(")", "</font>"))
        }
        holder.tvTranslateQuestion.text = "[${item.translateQuestion}]"

        // A recycled holder may still show another question's colours.
        holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
        holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
        holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
        holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))

        // The fail colour is set before the success check, so when the user's answer equals the
        // correct one the success colour overwrites it and the choice shows as correct.
        if (item.a == item.userAnswer) holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        if (item.a == item.answer) {
            holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultA.text = context.getString(R.string.text_result_a, item.a, "[${item.translateAnswer}]")
        }

        if (item.b == item.userAnswer) holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        if (item.b == item.answer) {
            holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultB.text = context.getString(R.string.text_result_b, item.b, "[${item.translateAnswer}]")
        }

        if (item.c == item.userAnswer) holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        if (item.c == item.answer) {
            holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultC.text = context.getString(R.string.text_result_c, item.c, "[${item.translateAnswer}]")
        }

        if (item.d == item.userAnswer) holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        if (item.d == item.answer) {
            holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultD.text = context.getString(R.string.text_result_d, item.d, "[${item.translateAnswer}]")
        }

        holder.ivFavorite.setImageResource(if (item.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)

        // With no kanji the whole tag row is hidden. Otherwise the container is cleared first,
        // because a recycled holder still holds the previous question's tags.
        if (item.kanjis.isEmpty()) holder.lnTag.visibility = View.GONE
        else {
            holder.lnTag.visibility = View.VISIBLE
            holder.tagContainer.removeAllViews()
            for (tag in item.kanjis) {
                holder.tagContainer.addView(TagView(context, tag))
            }
        }


        // Positions start at 0, so the first row is titled with number 1.
        holder.tvTitle.text = context.getString(R.string.text_test_result_title, position + 1, item.title)
        holder.ivResult.visibility = View.GONE

        // Reload the favorite state from the database and refresh the icon
        doAsync {
            item.favorite = context.database.isMarked(item.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE)

            uiThread {
                holder.ivFavorite.setImageResource(if (item.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
            }
        }

        // The listener is set again on every bind, so it always acts on the item bound now. The
        // flag and icon change at once, and only the database write runs in the background.
        holder.ivFavorite.setOnClickListener {
            item.favorite = !item.favorite
            holder.ivFavorite.setImageResource(if (item.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
            doAsync {
                context.database.mark(item.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE, item.favorite)
            }
        }
    }
}
