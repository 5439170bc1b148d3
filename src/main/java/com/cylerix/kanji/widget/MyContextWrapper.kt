/*
 * Builds a context whose resources use a chosen language. wrap reads the primary locale from the
 * current resources configuration and overrides it when the requested language differs. It then
 * turns that configuration into the returned context. The API 24 locale-list accessors or the
 * older single-locale field are chosen by the running SDK version.
 */
package com.cylerix.kanji.widget

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        /**
         * Uses the API 24 locale list, so callers must check the SDK version first, as wrap does.
         */
        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            return config.locales.get(0)
        }

        fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }

        fun wrap(context: Context, language: String): ContextWrapper {
            var context = context
            val res = context.resources
            val configuration = res.configuration

            val sysLocale: Locale
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sysLocale = getSystemLocale(configuration)
            } else {
                sysLocale = getSystemLocaleLegacy(configuration)
            }
            // Only the language code is compared. With "it" on an "en_US" device, "en" differs, so
            // the locale becomes Locale("it"). With "en", the device's "en_US" stays, region
            // included. An empty language changes nothing.
            if (language != "" && sysLocale.language != language) {
                val locale = Locale(language)
                Locale.setDefault(locale)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, locale)
                } else {
                    setSystemLocaleLegacy(configuration, locale)
                }
            }
            // From API 17 a separate configuration context is created; on older releases the
            // configuration is pushed into the existing resources instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context = context.createConfigurationContext(configuration)
            } else {
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }

            return MyContextWrapper(context)
        }
    }
}
