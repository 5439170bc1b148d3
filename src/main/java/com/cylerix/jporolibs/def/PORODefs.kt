/*
 * Shared constants: countdown durations in milliseconds, an action count, and preference key
 * names.
 */
package com.cylerix.jporolibs.def

object PORODefs {
    //1m30s
    const val COUNTDOWN_TIME_ADS_FORCED = 90 * 1000
    //1m30s
    const val COUNTDOWN_TIME_POPUP = 90 * 1000
    //5m
    const val COUNTDOWN_TIME_SUGGESTION = 5 * 60 * 1000
    //2m
    const val COUNTDOWN_TIME_ADS = 2 * 60 * 1000
    //action count
    const val ACTION_COUNT = 5

    //PREFERENCE NAME
    const val PREF_NAME_PURCHASED = "_PREF_NAME_PURCHASED_"
    /**
     * Changing this string would stop reading anything saved under the current key.
     */
    const val PREF_NAME_RATE_CLICKED = "_PREF_NAME_NERVER_RATING_"
}
