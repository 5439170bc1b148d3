/*
 * Reads device facts from the Android framework on each call and keeps no state: the density
 * bucket from the display metrics, the mobile network country, the default locale's country and
 * language, and whether a package is installed.
 */
package com.cylerix.jporolibs.util

import android.content.Context
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import java.util.Locale

object DeviceUtils {
	fun getDensityName(context: Context): String {
		val dpi = context.resources.displayMetrics.densityDpi
		// Buckets are tested upward, so a dpi between two constants lands in the higher bucket;
		// e.g. 280 is above DENSITY_HIGH (240) and not above DENSITY_XHIGH (320), giving "xhdpi".
		return when {
			dpi <= DisplayMetrics.DENSITY_LOW -> "ldpi"
			dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
			dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
			dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
			dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
			else -> "xxxhdpi"
		}
	}

	/**
	 * Lower-case country of the mobile network, or null when the device doesn't know it.
	 */
	fun getCountry(context: Context): String? {
		val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
		val country = manager?.networkCountryIso
		return if (country.isNullOrEmpty()) null else country.toLowerCase(Locale.US)
	}

	fun getCountryName(): String = Locale.getDefault().displayCountry

	fun getLanguage(): String = Locale.getDefault().language

	fun isPackageInstalled(context: Context, packageName: String): Boolean {
		return try {
			context.packageManager.getPackageInfo(packageName, 0)
			true
		} catch (e: PackageManager.NameNotFoundException) {
			false
		}
	}
}
