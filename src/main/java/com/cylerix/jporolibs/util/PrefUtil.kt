/*
 * Each call looks up the default SharedPreferences for the context and either writes one typed
 * value with apply, which returns before the disk write ends, or reads one value with a fallback.
 */
package com.cylerix.jporolibs.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * Reads and writes the app's default SharedPreferences.
 */
object PrefUtil {
	private fun prefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

	fun save(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

	fun save(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

	fun save(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()

	/**
	 * The elvis turns a null from the platform getString into the default; with no default given,
	 * a missing key reads as "".
	 */
	fun getString(context: Context, key: String, default: String = ""): String = prefs(context).getString(key, default) ?: default

	fun getInt(context: Context, key: String, default: Int = 0) = prefs(context).getInt(key, default)

	fun getBoolean(context: Context, key: String, default: Boolean = false) = prefs(context).getBoolean(key, default)
}
