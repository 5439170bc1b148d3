/*
 * Extends AbsFirebaseDefs and nests a VALUE object of string constants, reached as
 * FirebaseDef.VALUE.NAME.
 */
package com.cylerix.kanji.config

import com.cylerix.jporolibs.def.AbsFirebaseDefs

class FirebaseDef: AbsFirebaseDefs() {

    /**
     * Members are val, not const val, so each is a property read at run time rather than inlined
     * at the call site.
     */
    object VALUE {
        /**
         * Each APP_ACTION_ value is its own name with the APP_ACTION_ prefix removed, trailing
         * underscore kept.
         */
        val APP_ACTION_SPLASH_SCREEN_ = "SPLASH_SCREEN_"
        val APP_ACTION_HOME_SCREEN_ = "HOME_SCREEN_"
        val APP_ACTION_LANGUAGE_SCREEN_ = "LANGUAGE_SCREEN_"
        val APP_ACTION_LEVEL_DETAIL_SCREEN_ = "LEVEL_DETAIL_SCREEN_"
        val APP_ACTION_FAVORITE_QUESTION_LIST_SCREEN_ = "FAVORITE_QUESTION_LIST_SCREEN_"
        val APP_ACTION_FAVORITE_GRAMMAR_LIST_SCREEN_ = "FAVORITE_GRAMMAR_LIST_SCREEN_"
        val APP_ACTION_SEARCH_SCREEN_ = "SEARCH_SCREEN_"
        val APP_ACTION_TESTING_SCREEN_ = "TESTING_SCREEN_"
        val APP_ACTION_GRAMMAR_DETAIL_SCREEN_ = "GRAMMAR_DETAIL_SCREEN_"

        /**
         * SEARCH has neither prefix nor trailing underscore; its value is its name unchanged.
         */
        val SEARCH = "SEARCH";

        val APP_ACTION_TEST_DONE_ = "TEST_DONE_"

        val APP_ACTION_GRAMMAR_MARK_AS_DONE_ = "GRAMMAR_MARK_AS_DONE_"
        val APP_ACTION_GRAMMAR_MARK_FAVORITE_ = "GRAMMAR_MARK_FAVORITE_"
        val APP_ACTION_QUESTION_MARK_FAVORITE_ = "QUESTION_MARK_FAVORITE_"
    }

}
