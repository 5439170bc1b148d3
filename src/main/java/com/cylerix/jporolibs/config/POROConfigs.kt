/*
 * Builds server URLs for images, downloadable files, static images and sounds by adding query
 * strings to a base endpoint chosen on each call. The base depends on the device country and on an
 * in-memory toggle flipped by switchEndpoint, and a saved preference can replace either address.
 */
package com.cylerix.jporolibs.config

import android.content.Context
import com.cylerix.jporolibs.util.DeviceUtils
import com.cylerix.jporolibs.util.PrefUtil

class POROConfigs {
    companion object {
        private const val ENDPOINT_US = "http://203.0.113.10:3000"
        private const val ENDPOINT_VN = "http://203.0.113.20:3000"

        /**
         * Shared by every caller and reset to false when the process restarts.
         */
        private var isSwitch = false

        fun getImageUrl(context: Context, imageId: String): String {
            return "${getEndpoint(context)}/api/v1/mobile/file/get/?token=$imageId&density=${DeviceUtils.getDensityName(context)}"
        }

        fun getFileDownloadUrl(context: Context, fileId: String): String {
            return "${getEndpoint(context)}/api/v1/mobile/file/get/?token=$fileId"
        }

        fun getLookLearnImageUrl(context: Context, folder: String, file: String): String {
            return "${getEndpoint(context)}/api/v1/mobile/static/get/?token=$folder&name=$file&density=${DeviceUtils.getDensityName(context)}"
        }

        fun getRelationSoundUrl(context: Context, folder: String, file: String): String {
            return "${getEndpoint(context)}/api/v1/mobile/static/get/?token=${folder}&name=$file"
        }

        fun switchEndpoint() {
            isSwitch = !isSwitch
        }

        // Known non-"vn" countries use the US endpoint, otherwise VN; switching flips the choice.
        // Each endpoint is its saved setting when one is set, else the constant above.
        fun getEndpoint(context: Context): String {
            val country = DeviceUtils.getCountry(context)
            // Example: country "us" with isSwitch false gives false xor true, which picks US;
            // after one switch it is true xor true, which picks VN; a null country with no switch
            // picks VN.
            return if (isSwitch xor (country != null && country != "vn")) PrefUtil.getString(context, "_PREF_NAME_ENDPOINT_US_", ENDPOINT_US)
            else PrefUtil.getString(context, "_PREF_NAME_ENDPOINT_VN_", ENDPOINT_VN)
        }
    }

}
