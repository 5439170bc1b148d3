package com.cylerix.jporolibs

import android.app.Application
import android.util.Log

/**
 * [AbsApp] at com.cylerix.jporolibs
 */

open class AbsApp : Application() {
	companion object {
		/**
		 * Process-wide: while true, no other app is suggested and no popup ad is shown.
		 */
		var isIgnorSuggestAnotherApp = false
	}

	/**
	 * Hands one event to the analytics stand-in, which writes it to the log.
	 */
	fun sendStatistics(name: String, key: String, value: String) {
		Log.i("Statistics", "$name: $key = $value")
	}
}
