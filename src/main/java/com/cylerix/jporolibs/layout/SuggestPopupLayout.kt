/*
 * Shows one suggested app as a popup view with its name, its description rendered from HTML and a
 * banner image, and handles three actions: cancel, never and install. Construction inflates the
 * layout, fills it, records the showing through app.showSuggest and sends a show statistic. Each
 * action sends its own statistic, dismisses the dialog through SuggestionController and, when
 * isBackpress is true, finishes the host Activity. Install opens the market URI, falls back to the
 * https store page, and then runs cancel, so an install sends both an install and a cancel
 * statistic.
 */
package com.cylerix.jporolibs.layout

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.CardView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.GlideApp
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.entry.ApplicationEntry
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.widget.AutoResizeTextViewCustomFont
import com.cylerix.jporolibs.widget.TextViewCustomFont
import java.net.MalformedURLException
import java.net.URL

class SuggestPopupLayout(private val mContext: Context, private val app: ApplicationEntry, private val isBackpress: Boolean) : LinearLayout(mContext) {
    private var view: View? = null

    /**
     * setup finds its views by id among the children that init inflates into this layout, so init
     * has to run first.
     */
    init {
        init()
        setup()
        (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.SUGGESTION_ACTION, AbsFirebaseDefs.KEY.SUGGESTION_ACTION, AbsFirebaseDefs.VALUE.SUGGESTION_ACTION_SHOW_ + app.id)
    }

    /**
     * Finishes the host only when isBackpress is set. Any exception is swallowed, including a
     * failed Activity cast for a non-Activity context, so the dismissal that came before it still
     * stands.
     */
    private fun checkFinish() {
        try {
            if (isBackpress) {
                (mContext as Activity).finish()
            }
        } catch (e: Exception) {

        }

    }

    internal fun init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_suggest_popup, this)
    }

    internal fun setup() {
        val titleView = findViewById<AutoResizeTextViewCustomFont>(R.id.tvTitle)
        titleView.text = app.name
        val descriptionView = findViewById<TextViewCustomFont>(R.id.tvDescription)
        descriptionView.text = Html.fromHtml(app.description)
        try {
            // The banner is loaded only while the context is not restricted. A
            // MalformedURLException from building the URL is printed and leaves the banner unset.
            if (!mContext.isRestricted) {
                GlideApp.with(mContext)
                        .load(URL(POROConfigs.getImageUrl(mContext, app.banner))).into(findViewById<ImageView>(R.id.ivBanner))
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        // showSuggest runs before the count is read, so any change it makes to the count is
        // already seen by the check below.
        app.showSuggest(mContext)
        // The never button keeps the layout's own visibility until the count reaches 5; from 5 on
        // it is made visible.
        if (app.getSuggestCount(mContext) >= 5) {
            val neverView = findViewById<CardView>(R.id.vNever)
            neverView.visibility = View.VISIBLE
        }
        val cancelView = findViewById<ImageView>(R.id.ivCancel)
        cancelView.setOnClickListener { cancel() }
        // The click listener is attached whether or not the button is currently visible.
        val neverView = findViewById<CardView>(R.id.vNever)
        neverView.setOnClickListener { never() }
        val installView = findViewById<CardView>(R.id.cdrInstall)
        installView.setOnClickListener { install() }

    }

    private fun cancel() {
        SuggestionController.dismissDialog()
        checkFinish()
        (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.SUGGESTION_ACTION, AbsFirebaseDefs.KEY.SUGGESTION_ACTION, AbsFirebaseDefs.VALUE.SUGGESTION_ACTION_CANCEL_ + app.id)
    }

    private fun never() {
        (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.SUGGESTION_ACTION, AbsFirebaseDefs.KEY.SUGGESTION_ACTION, AbsFirebaseDefs.VALUE.SUGGESTION_ACTION_NEVER_ + app.id)
        // The app is marked as never before the dialog closes, so the choice is recorded even if
        // finishing the Activity fails.
        app.neverApp(mContext)
        SuggestionController.dismissDialog()
        checkFinish()
    }

    private fun install() {
        (context.applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.SUGGESTION_ACTION, AbsFirebaseDefs.KEY.SUGGESTION_ACTION, AbsFirebaseDefs.VALUE.SUGGESTION_ACTION_INSTALL_ + app.id)
        // The market scheme is tried first. If no activity handles it, the https store page is
        // opened, and that fallback is not guarded.
        try {
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.id)))
        } catch (e: ActivityNotFoundException) {
            mContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.id)))
        }

        // Ends through cancel, which dismisses the dialog, may finish the host and sends a cancel
        // statistic.
        cancel()
    }
}
