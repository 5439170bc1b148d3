/*
 * OkHttp interceptor that wraps each response body in a DownloadProgressResponseBody, so reading
 * the body reports progress to the listener.
 */
package com.cylerix.jporolibs.restful

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class DownloadProgressInterceptor(private val listener: DownloadProgressListener) : Interceptor {

    @Throws(IOException::class) override
    fun intercept(chain: Interceptor.Chain): Response {
        // The response must have a body; otherwise the !! below throws.
        val originalResponse = chain.proceed(chain.request())
        return originalResponse.newBuilder()
                .body(DownloadProgressResponseBody(originalResponse.body()!!, listener))
                .build()
    }
}
