/*
 * Shows a star-rating prompt and logs a statistics event for showing it and for each choice. The
 * rating field is shared by the bar listener and both buttons. It stays 0 until the user picks
 * stars, and the buttons branch on it. A rating below five opens a feedback form whose text is
 * sent to the server, and five stars open the store page. Every button click ends in checkFinish,
 * which dismisses the suggestion dialog and, if asked, finishes the host activity.
 */
package com.cylerix.jporolibs.layout

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.def.AbsFirebaseDefs.KEY
import com.cylerix.jporolibs.def.AbsFirebaseDefs.NAME
import com.cylerix.jporolibs.def.AbsFirebaseDefs.VALUE
import com.cylerix.jporolibs.def.PORODefs
import com.cylerix.jporolibs.restful.RestfulController
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.jporolibs.widget.AutoResizeTextViewCustomFont
import com.cylerix.jporolibs.widget.EditTextCustomFont
import me.zhanghai.android.materialratingbar.MaterialRatingBar

/**
 * isFinished asks checkFinish to close the host, which works only when the context is an Activity.
 */
class RatingLayout(context: Context, private val isFinished: Boolean) : LinearLayout(context) {
    private lateinit var view: View
    /**
     * The rounded star count, where 0 means the user has not touched the bar yet.
     */
    private var rating: Int = 0

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_rating, this)

        (context.applicationContext as AbsApp).sendStatistics(NAME.RATING_ACTION, KEY.RATING_ACTION, VALUE.RATING_ACTION_SHOW)

        findViewById<MaterialRatingBar>(R.id.ratingView).onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, value: Float, fromUser: Boolean) {
                // Snapping happens only when rounding went up. A value of 3.5 becomes 4 and the
                // bar is set to 4, while 3.4 becomes 3 and the bar stays at 3.4. A whole value
                // gives a difference of 0, so the snap does not repeat.
                rating = Math.round(value)

                if (rating - value > 0.1) {
                    ratingBar.rating = rating.toFloat()
                }

                // Once stars are chosen, the left button no longer means "never".
                findViewById<AutoResizeTextViewCustomFont>(R.id.tvNever).text = context.getString(R.string.title_btn_later)

                // This uses the raw bar value. Only one of the two panels is open at a time:
                // feedback below five, store at five.
                if (value < 5) {
                    findViewById<AutoResizeTextViewCustomFont>(R.id.tvSubmit).text = context.getString(R.string.title_btn_send_feedback)
                    findViewById<ExpandableLinearLayout>(R.id.expandableLayout).expand()
                    findViewById<ExpandableLinearLayout>(R.id.expandableLayout2).collapse()
                } else {
                    findViewById<AutoResizeTextViewCustomFont>(R.id.tvSubmit).text = context.getString(R.string.title_btn_rating)
                    findViewById<ExpandableLinearLayout>(R.id.expandableLayout2).expand()
                    findViewById<ExpandableLinearLayout>(R.id.expandableLayout).collapse()
                }
            }
        }

        findViewById<AutoResizeTextViewCustomFont>(R.id.tvNever).apply {
            setOnClickListener {
                // With no stars chosen, this button saves the "rate clicked" flag; with stars, it
                // only logs a "later" event.
                if (rating == 0) {
                    never()
                } else {
                    later()
                }

                checkFinish()
            }
        }

        findViewById<AutoResizeTextViewCustomFont>(R.id.tvSubmit).apply {
            setOnClickListener {
                // Submit with no stars acts as later. Ratings 1 to 4 send feedback, and 5 opens
                // the store.
                if (rating == 0) {
                    later()
                } else if (rating < 5) {
                    feedback()
                } else {
                    rating()
                }

                checkFinish()
            }
        }
    }

    /**
     * Sets the same preference flag that feedback and rating set, and logs the "never" action.
     */
    fun never() {
        PrefUtil.save(context, PORODefs.PREF_NAME_RATE_CLICKED, true)
        (context.applicationContext as AbsApp).sendStatistics(NAME.RATING_ACTION, KEY.RATING_ACTION, VALUE.RATING_ACTION_NEVER)
    }

    /**
     * Logs only, with the star count appended to the event value, and saves no flag.
     */
    private fun later() {
        (context.applicationContext as AbsApp).sendStatistics(NAME.RATING_ACTION, KEY.RATING_ACTION, VALUE.RATING_ACTION_LATER_ + rating)
    }

    private fun feedback() {
        (context.applicationContext as AbsApp).sendStatistics(NAME.RATING_ACTION, KEY.RATING_ACTION, VALUE.RATING_ACTION_FEEDBACK_ + rating)
        PrefUtil.save(context, PORODefs.PREF_NAME_RATE_CLICKED, true)
        Toast.makeText(context, R.string.alert_feedback_sent, Toast.LENGTH_SHORT).show()
        // The feedback text is read from the edit field at submit time, together with the star
        // count.
        RestfulController.feedback(context, rating, findViewById<EditTextCustomFont>(R.id.edtFeedback).text.toString())
    }

    private fun rating() {
        (context.applicationContext as AbsApp).sendStatistics(NAME.RATING_ACTION, KEY.RATING_ACTION, VALUE.RATING_ACTION_STORE)
        PrefUtil.save(context, PORODefs.PREF_NAME_RATE_CLICKED, true)

        val appPackageName = context.packageName

        // Tries the store app's market URI first and opens the web page when no activity handles
        // it.
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)))
        }
    }

    private fun checkFinish() {
        // Dismisses the suggestion dialog before possibly finishing the activity.
        SuggestionController.dismissDialog()
        // Any exception here is ignored, such as a cast failure when the context is not an
        // Activity.
        try {
            if (isFinished) {
                (context as Activity).finish()
            }
        } catch (ex: Exception) {
        }
    }
}
