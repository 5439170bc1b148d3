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
import android.widget.Toast

import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.google.android.flexbox.FlexboxLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.JLPTTestEntry
import com.cylerix.kanji.layout.TagView
import com.cylerix.kanji.widget.TextViewCustomFont
import com.cylerix.kanji.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Handling the test results with JLPT kanji test.
 *
 * @param context The context that calling the class.
 * @param questions The test results entry.
 */
class TestResultAdapter(val context: Context, val questions: List<JLPTTestEntry>) : RecyclerView.Adapter<TestResultAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_result, parent, false))
    }

    override fun getItemCount() = questions.size

    /**
     * Update the views with correct and incorrect answer with each question.
     * Status will be shown where the question was ask, when you answered and
     * correct answer.
     * Show success if the answer was correct or fail when it's not.
     *
     * Checking each question if it have kanji, then it will show.
     * Mark the favorite question to local database and show the favorite status.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val entry = questions[position]

        // Holders are not recycled, so the async favorite lookup below cannot land on a holder
        // that was rebound to another position, and no color or text set here has to be reset for
        // a reused view.
        holder.setIsRecyclable(false)
        // Tells the expandable layout it lives inside a RecyclerView so its expand state is
        // handled for list rows.
        holder.expandableLayout.setInRecyclerView(true)
        // Every choice starts with an empty second argument; only the correct choice is formatted
        // again below with the bracketed translation.
        holder.tvResultA.text = context.getString(R.string.text_result_a, entry.a, "")
        holder.tvResultB.text = context.getString(R.string.text_result_b, entry.b, "")
        holder.tvResultC.text = context.getString(R.string.text_result_c, entry.c, "")
        holder.tvResultD.text = context.getString(R.string.text_result_d, entry.d, "")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each "(" and ")" in the question becomes a font tag, so the bracketed part shows in
            // red, e.g. "a(b)c" renders b in red. An unmatched bracket leaves an unbalanced tag.
            holder.tvQuestionResult.text = Html.fromHtml(entry.question.replace("(", "<font color='#bc002d'>")
                    .replace(")", "</font>"), Html.FROM_HTML_MODE_COMPACT)
        } else {
            // Below API 24 the single-argument fromHtml is the only form available.
            holder.tvQuestionResult.text = Html.fromHtml(entry.question.replace("(", "<font color='#bc002d'>")
                    .replace(")", "</font>"))
        }
        holder.tvTranslateQuestion.text = "[${entry.translateQuestion}]"

        // Mark the user's answer with the fail color.
        if (entry.a == entry.userAnswer) {
            // The fail color is set before the success check, so when the user picked the correct
            // choice the success color below overwrites it; only a wrong pick stays in the fail
            // color.
            holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }
        // Mark the correct answer with the success color and show its translation.
        if (entry.a == entry.answer) {
            holder.tvResultA.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultA.text = context.getString(R.string.text_result_a, entry.a, "[${entry.translateAnswer}]")
        }
        // Mark the user's answer with the fail color.
        if (entry.b == entry.userAnswer) {
            holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }
        // Mark the correct answer with the success color and show its translation.
        if (entry.b == entry.answer) {
            holder.tvResultB.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultB.text = context.getString(R.string.text_result_b, entry.b, "[${entry.translateAnswer}]")
        }
        // Mark the user's answer with the fail color.
        if (entry.c == entry.userAnswer) {
            holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }
        // Mark the correct answer with the success color and show its translation.
        if (entry.c == entry.answer) {
            holder.tvResultC.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultC.text = context.getString(R.string.text_result_c, entry.c, "[${entry.translateAnswer}]")
        }
        // Mark the user's answer with the fail color.
        if (entry.d == entry.userAnswer) {
            holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorFail))
        }
        // Mark the correct answer with the success color and show its translation.
        if (entry.d == entry.answer) {
            holder.tvResultD.setTextColor(ContextCompat.getColor(context, R.color.colorSuccess))
            holder.tvResultD.text = context.getString(R.string.text_result_d, entry.d, "[${entry.translateAnswer}]")
        }

        // Get the saved favorite status from database.
        holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
        // The cached flag is shown at once, then refreshed from the database off the main thread;
        // the result is applied to the image on the UI thread.
        doAsync {
            // The item and mark types must match those passed to mark in the click handler,
            // or the stored flag and the read flag refer to different records.
            entry.favorite = context.getDatabase().isMarked(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE)
            uiThread {
                holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
            }
        }

        // Positions are zero-based, so the title numbers questions from 1.
        holder.tvTitle.text = context.getString(R.string.text_test_result_title, position + 1, entry.title)
        // Any result other than RESULT_CORRECT shows the incorrect icon.
        holder.ivResult.setImageResource(if (entry.result == JLPTTestEntry.RESULT_CORRECT) R.drawable.ic_correct else R.drawable.ic_incorrect)
        // Show or hide the expandable layout on click value.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                holder.expandableLayout.toggle()
            }
        })

        // Determine if the question have kanji.
        if (entry.kanjis.isEmpty()) {
            // The tag row is hidden when the question has no kanji.
            holder.lnTag.visibility = View.GONE
        } else {
            holder.lnTag.visibility = View.VISIBLE
            // Clear the flexbox container before adding the new tags.
            holder.tagContainer.removeAllViews()
            for (kanji in entry.kanjis) {
                holder.tagContainer.addView(TagView(context, kanji))
            }
        }

        // Handling the favorite status on click value.
        // The question on each entry will be changed the status and show a toast if the question is favorited.
        holder.ivFavorite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is flipped and the icon updated before the database write finishes, so
                // the screen reacts at once; the write runs in the background with the new value.
                entry.favorite = !entry.favorite
                holder.ivFavorite.setImageResource(if (entry.favorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
                if (entry.favorite) {
                    // The toast appears only when adding a favorite, not when removing one.
                    Toast.makeText(context, R.string.alert_favorited_question, Toast.LENGTH_SHORT).show()
                }
                // Mark the question to the local database.
                this@TestResultAdapter.doAsync { context.getDatabase().mark(entry.id, InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE, entry.favorite) }
            }
        })
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextViewCustomJFont = view.findViewById(R.id.tvTitle)
        val ivResult: ImageView = view.findViewById(R.id.ivResult)
        val expandableLayout: ExpandableLinearLayout = view.findViewById(R.id.expandableLayout)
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
}
