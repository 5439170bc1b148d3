/*
 * Decides when to show an app suggestion or a pop-up ad, and limits both with timestamps and a
 * countdown kept in the companion object, so the limits are shared by every instance. Both show
 * methods check both timestamps, so a recent suggestion also holds back ads, and a recent ad holds
 * back suggestions. Subclasses opt in through isSuggest and isPopupAds, and they display the ad in
 * popupNow. A suggestion check runs on every resume and an ad check on every destroy. A purchase
 * or the global ignore flag stops both.
 */
package com.cylerix.jporolibs.activity

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.PORODefs
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.AppUtils

/**
 * [AbsAdsActivity] at com.cylerix.jporolibs.activity
 */

abstract class AbsAdsActivity : PurchaseActivity() {
	companion object {
		private var lastSuggestDate: Long = 0
		private var lastPopupAds: Long = 0
		/**
		 * Unforced checks decrement this instead of showing anything until it reaches zero; each
		 * successful show resets it to PORODefs.ACTION_COUNT.
		 */
		private var actionConuntDown = 0
	}

	private var ratingDialog: MaterialDialog? = null

	override fun onResume() {
		super.onResume()

		showSuggest(false, false)
	}

	override fun onDestroy() {
		showPopupAds(isForced = false, isInActivityDestroyed = true)
		super.onDestroy()
	}

	/**
	 * Abstract method for suggestion
	 */
	abstract fun isSuggest(): Boolean

	/**
	 * Abstract method for pop-up ads
	 */
	abstract fun isPopupAds(): Boolean


	/**
	 * Abstract method for popup right now
	 */
	abstract fun popupNow(): Boolean


	fun showSuggest(isBackPressed: Boolean, isForced: Boolean, view: View? = null): Boolean {
		if (isSuggest() || isForced) {

			if (AppUtils.isPurchased(this) || AbsApp.isIgnorSuggestAnotherApp) {
				return false
			}

			if (actionConuntDown > 0 && !isForced) {
				actionConuntDown--
				return false
			}

			if (System.currentTimeMillis() - lastSuggestDate < PORODefs.COUNTDOWN_TIME_SUGGESTION) {
				return false
			}

			if (System.currentTimeMillis() - lastPopupAds < PORODefs.COUNTDOWN_TIME_POPUP) {
				return false
			}

			if (view != null) {
				// When a view is given, a purchase request is tried first. If it shows, the method
				// returns true unless the call came from a back press; after a back press, the
				// regular suggestion is still tried.
				if (SuggestionController.showPurhcaseRequest(this, view) && !isBackPressed) {
					return true
				}
			}

			if (SuggestionController.suggest(this, isBackPressed)) {
				lastSuggestDate = System.currentTimeMillis()
				actionConuntDown = PORODefs.ACTION_COUNT
				return true
			}
		}

		return false
	}

	fun showPopupAds(isForced: Boolean, isInActivityDestroyed: Boolean = false): Boolean {
		if (isPopupAds() || isForced) {

			if (actionConuntDown > 0 && !isForced) {
				actionConuntDown--
				return false
			}

			if (AppUtils.isPurchased(this) || AbsApp.isIgnorSuggestAnotherApp) {
				return false
			}

			if (System.currentTimeMillis() - lastSuggestDate < PORODefs.COUNTDOWN_TIME_POPUP) {
				return false
			}

			if (System.currentTimeMillis() - lastPopupAds < (if (!isForced) PORODefs.COUNTDOWN_TIME_ADS else PORODefs.COUNTDOWN_TIME_ADS_FORCED)) {
				return false
			}

			if (popupNow()) {
				lastPopupAds = System.currentTimeMillis()
				actionConuntDown = PORODefs.ACTION_COUNT
				return true
			}
		}

		return false
	}


}
