/*
 * Retrofit API with three calls: a form-encoded feedback POST, a GET of suggestion info by
 * language, platform and app returning RestDataModel<SuggestionEntry>, and a GET of any URL
 * returning the raw body. The leading slash in each path resolves it from the host root of the
 * base URL.
 */
package com.cylerix.jporolibs.restful

import com.cylerix.jporolibs.entry.SuggestionEntry
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface POROService {

    @FormUrlEncoded
    @POST("/api/v1/mobile/feedback/add")
    fun feedback(
            @Field("app") app: String,
            @Field("platform") platform: String,
            @Field("rating") rating: Int,
            @Field("message") message: String,
            @Field("info") info: String
    ): Call<RestModel>

    @GET("/api/v1/mobile/app/suggestion")
    fun info(
            @Query("language") language: String,
            @Query("platform") platform: String,
            @Query("app") app: String
    ): Call<RestDataModel<SuggestionEntry>>

    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>
}
