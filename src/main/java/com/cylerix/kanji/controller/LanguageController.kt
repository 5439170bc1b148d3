/*
 * Keeps the user's Language code in preferences under one key: init picks a stored or device
 * language, selected saves a choice and sends two statistics events, and get reads it back,
 * falling back to English.
 */
package com.cylerix.kanji.controller

import android.content.Context
import android.text.TextUtils
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.util.DeviceUtils
import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.kanji.entry.Language

class LanguageController {

    companion object {
        /**
         * Returns true only when a code matches a Language and is saved; a device code of English,
         * or a code with no match, returns false and saves nothing.
         */
        fun init(context: Context): Boolean {
            var lang = PrefUtil.getString(context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_")

            if (TextUtils.isEmpty(lang)) {
                lang = DeviceUtils.getLanguage()
                if (Language.English.code == lang) return false;
            }

            for (language in Language.values()) {
                if (language.code == lang) {
                    selected(context, language)
                    return true
                }
            }
            return false
        }

        /**
         * The application context must be an AbsApp, or the casts below throw ClassCastException.
         */
        fun selected(context: Context, language: Language) {
            // The same key is read by init and get, so all three must change together.
            PrefUtil.save(context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_", language.code)
            (context.applicationContext as AbsApp).sendStatistics(
                "LANGUAGE",
                "language",
                context.getString(language.language)
            )
            (context.applicationContext as AbsApp).sendStatistics(
                "LOCATION",
                "country",
                DeviceUtils.getCountryName()
            )
        }

        fun get(context: Context): Language {
            val lang = PrefUtil.getString(context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_")
            for (language in Language.values()) {
                if (language.code == lang) {
                    return language;
                }
            }

            return Language.English
        }
    }
}
