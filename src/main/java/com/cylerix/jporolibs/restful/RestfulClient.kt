/*
 * Lazily builds one POROService and caches it for the whole process. The context passed on the
 * first call decides the base URL through POROConfigs, and contexts passed on later calls are
 * ignored.
 */
package com.cylerix.jporolibs.restful

import android.content.Context
import com.cylerix.jporolibs.config.POROConfigs
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RestfulClient {
    private var sPOROService: POROService? = null

    fun getClient(context: Context): POROService? {
        if (sPOROService == null) {
            val okClient = OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        val request = chain.request()
                        // This interceptor passes the request through unchanged.
                        chain.proceed(request)
                    }
                    .build()

            // The base URL comes from the first caller's context.
            val retrofit = Retrofit.Builder()
                    .baseUrl(POROConfigs.getEndpoint(context))
                    .client(okClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            // Once set, this instance is returned on every later call.
            sPOROService = retrofit.create<POROService>(POROService::class.java)
        }
        return sPOROService
    }
}
