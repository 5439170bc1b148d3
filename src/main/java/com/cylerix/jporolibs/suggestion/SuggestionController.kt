/*
 * Fetches the suggestion info for this package on the "android" platform through RestfulClient and
 * keeps it in process-wide fields that every caller shares. getSuggest stores a successful result
 * and pushes a copy of its app list to the listener last registered through getSuggestApplication.
 * suggest shows nothing until such a result exists. Each popup goes through show, which closes the
 * dialog opened from here before building the next one, so the dialog field always refers to the
 * open popup.
 */
package com.cylerix.jporolibs.suggestion

import android.app.Activity
import android.content.Context
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.def.PORODefs
import com.cylerix.jporolibs.entry.ApplicationEntry
import com.cylerix.jporolibs.entry.SuggestionEntry
import com.cylerix.jporolibs.layout.RatingLayout
import com.cylerix.jporolibs.layout.SuggestPopupLayout
import com.cylerix.jporolibs.listener.DataListener
import com.cylerix.jporolibs.restful.RestDataModel
import com.cylerix.jporolibs.restful.RestModel
import com.cylerix.jporolibs.restful.RestfulClient
import com.cylerix.jporolibs.util.PrefUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps the suggestions fetched from the server and shows the popups: another app, the purchase
 * request and the rating. One popup at a time.
 */
object SuggestionController {
	/**
	 * Null until the first successful fetch; while it is null, suggest returns false and
	 * getSuggestApplication returns an empty list.
	 */
	private var suggestion: SuggestionEntry? = null
	private var listener: DataListener? = null
	private var dialog: MaterialDialog? = null
	/**
	 * The rating asks once per process unless forced, so "later" holds until the next start.
	 */
	private var isRatingShown = false

	fun getSuggest(context: Context, language: String) {
		RestfulClient.getClient(context)?.info(language, "android", context.packageName)?.enqueue(object : Callback<RestDataModel<SuggestionEntry>> {
			override fun onResponse(call: Call<RestDataModel<SuggestionEntry>>, response: Response<RestDataModel<SuggestionEntry>>) {
				val body = response.body()
				// A success status and a non-null app list are both required; any other answer
				// leaves the cached suggestion as it was.
				if (body?.status == RestModel.STATUS_SUCCESS && body.data?.appSuggestions != null) {
					suggestion = body.data
					// The listener gets its own ArrayList copy, so changes it makes don't reach
					// the cached list.
					listener?.updated(ArrayList(body.data!!.appSuggestions!!))
				}
			}

			// Network errors are dropped, and the previous cache stays in use.
			override fun onFailure(call: Call<RestDataModel<SuggestionEntry>>, t: Throwable) {
			}
		})
	}

	/**
	 * The apps known now; the listener hears the list fetched later.
	 */
	fun getSuggestApplication(listener: DataListener): List<ApplicationEntry> {
		this.listener = listener
		// Registering and reading happen in one call, so a caller that gets an empty list still
		// hears about the fetch when it arrives.
		return ArrayList(suggestion?.appSuggestions ?: emptyList())
	}

	fun suggest(activity: Activity, isBackPressed: Boolean): Boolean {
		// Returns false without opening a dialog when nothing is cached or getSuggestApp yields no
		// app for this activity.
		val app = suggestion?.getSuggestApp(activity) ?: return false
		show(activity, SuggestPopupLayout(activity, app, isBackPressed))
		return true
	}

	/**
	 * Unlike suggest and showRating, this has no condition: the view is always shown and true
	 * returned.
	 */
	fun showPurhcaseRequest(activity: Activity, view: View): Boolean {
		show(activity, view)
		return true
	}

	fun showRating(activity: Activity, isFinished: Boolean, isForced: Boolean = false): Boolean {
		// A forced call skips both checks and still sets the flag, so a later unforced call in
		// this process shows nothing.
		if (!isForced && (isRatingShown || PrefUtil.getBoolean(activity, PORODefs.PREF_NAME_RATE_CLICKED))) {
			return false
		}
		isRatingShown = true
		show(activity, RatingLayout(activity, isFinished))
		return true
	}

	fun dismissDialog() {
		dialog?.dismiss()
		dialog = null
	}

	private fun show(activity: Activity, view: View) {
		// Closing the open dialog first keeps one popup on screen and stops the field from losing
		// track of the old dialog.
		dismissDialog()
		dialog = MaterialDialog.Builder(activity).customView(view, false).show()
	}
}
