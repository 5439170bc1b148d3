package com.cylerix.jporolibs.util

import android.content.Context
import com.cylerix.jporolibs.def.PORODefs

object AppUtils {
	fun isPurchased(context: Context) = PrefUtil.getBoolean(context, PORODefs.PREF_NAME_PURCHASED)

	fun purchased(context: Context) = PrefUtil.save(context, PORODefs.PREF_NAME_PURCHASED, true)

	/**
	 * The app's own directory on external storage (internal storage when there is none), made if
	 * missing: the bundled database and the sound packs live under it.
	 */
	fun getApplicationDir(context: Context): String {
		val dir = context.getExternalFilesDir(null) ?: context.filesDir
		dir.mkdirs()
		return dir.absolutePath
	}
}
