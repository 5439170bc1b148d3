/*
 * Holds string constants in three nested objects, NAME, KEY and VALUE, inside an open class that
 * other classes may extend.
 */
package com.cylerix.jporolibs.def

open class AbsFirebaseDefs {
    object NAME {
        val RATING_ACTION = "RATING"
        val SUGGESTION_ACTION = "SUGGESTION"
        val APP_ACTION = "APP"
        /**
         * Equal to LEVEL below, so the two names cannot be told apart by their string.
         */
        val LEVEL_ACTION = "LEVEL"
        val APP_SCREEN = "SCREEN"
        val LEVEL = "LEVEL"
        val LANGUAGE = "LANGUAGE"
    }

    /**
     * RATING_ACTION, SUGGESTION_ACTION and APP_ACTION share the key "action", so the key alone
     * does not tell which of them it came from.
     */
    object KEY {
        val RATING_ACTION = "action"
        val SUGGESTION_ACTION = "action"
        val APP_ACTION = "action"
        val LEVEL_ACTION = "level"
        val APP_SCREEN = "screen"
        val LEVEL = "LEVEL"
        val LANGUAGE = "LANGUAGE"
    }

    object VALUE {
        val RATING_ACTION_SHOW = "show"
        val RATING_ACTION_NEVER = "never"
        /**
         * Values ending in an underscore end the same way as their names, unlike the plain values
         * such as RATING_ACTION_SHOW.
         */
        val RATING_ACTION_LATER_ = "later_"
        val RATING_ACTION_STORE = "store"
        val RATING_ACTION_FEEDBACK_ = "feedback_"

        val SUGGESTION_ACTION_SHOW_ = "show_"
        val SUGGESTION_ACTION_NEVER_ = "never_"
        val SUGGESTION_ACTION_INSTALL_ = "install_"
        val SUGGESTION_ACTION_CANCEL_ = "cancel_"

        val LEVEL_ACTION_ULTRA_BEGINNER = "ULTRA_BEGINNER"
        val LEVEL_ACTION_BEGINNER = "BEGINNER"
        val LEVEL_ACTION_PRE_INTERMEDIATE = "PRE_INTERMEDIATE"
        val LEVEL_ACTION_INTERMEDIATE = "INTERMEDIATE"
        val LEVEL_ACTION_ADVANCED = "ADVANCED"
        val LEVEL_ACTION_OTHER = "OTHER"
    }
}
