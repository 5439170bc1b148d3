/*
 * Response envelope that adds a generic data payload to RestModel, left null when absent.
 */
package com.cylerix.jporolibs.restful

import com.google.gson.annotations.SerializedName

class RestDataModel<T>:RestModel(){
    @SerializedName("data")
    var data: T?=null
}
