/*
 * Static helpers that hide or show the soft keyboard for an activity through the system
 * InputMethodManager.
 */
package com.cylerix.kanji.utils

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

class ActivityUtils {

    companion object {

        fun hideSoftKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! throws when nothing has focus; the catch below prints that and
                // any other exception, so hiding the keyboard never fails the caller.
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showSoftKeyboard(activity: Activity, view: View) {
            // SHOW_FORCED toggles the keyboard for the view's window; nothing here catches
            // exceptions, so a null manager throws to the caller.
            val mgr = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
            mgr!!.toggleSoftInputFromWindow(view.applicationWindowToken,
                    InputMethodManager.SHOW_FORCED, 0)
        }
    }

}
