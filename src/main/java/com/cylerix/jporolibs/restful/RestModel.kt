/*
 * Gson-mapped response envelope. status is compared against STATUS_SUCCESS (1) or STATUS_FAIL (0),
 * and missing fields keep 0 or null.
 */
package com.cylerix.jporolibs.restful

import com.google.gson.annotations.SerializedName

open class RestModel{
    @SerializedName("status")
    var status = 0

    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message: String? = null

    companion object {
        const val STATUS_SUCCESS = 1
        const val STATUS_FAIL = 0
    }
}
