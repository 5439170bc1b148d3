package com.cylerix.jporolibs.restful

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Message
import com.cylerix.jporolibs.config.POROConfigs
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File
import java.util.zip.ZipInputStream

object RestfulController {
    /**
     * Posts the feedback with the app, the platform and the device; the answer is not awaited.
     */
    fun feedback(context: Context, rating: Int, message: String) {
        val info = "${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"
        RestfulClient.getClient(context)?.feedback(context.packageName, "android", rating, message, info)?.enqueue(object : Callback<RestModel> {
            override fun onResponse(call: Call<RestModel>, response: Response<RestModel>) {}
            override fun onFailure(call: Call<RestModel>, t: Throwable) {}
        })
    }

    /**
     * Downloads the zip stored under the token on a background thread, reporting progress to the
     * listener, and unzips it into dir/name. The handler then gets a message whose obj is true on
     * success, false on failure (a half-written folder is removed).
     */
    fun downloadZip(context: Context, token: String, dir: String, name: String, listener: DownloadProgressListener, handler: Handler) {
        val url = POROConfigs.getFileDownloadUrl(context, token)
        val service = Retrofit.Builder()
                .baseUrl(POROConfigs.getEndpoint(context))
                .client(OkHttpClient.Builder().addInterceptor(DownloadProgressInterceptor(listener)).build())
                .build()
                .create(POROService::class.java)
        Thread {
            val target = File(dir, name)
            var success = false
            try {
                val response = service.downloadFileWithDynamicUrlSync(url).execute()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    ZipInputStream(body.byteStream()).use { zip ->
                        var entry = zip.nextEntry
                        while (entry != null) {
                            val file = File(target, entry.name)
                            if (entry.isDirectory) {
                                file.mkdirs()
                            } else {
                                file.parentFile.mkdirs()
                                file.outputStream().use { zip.copyTo(it) }
                            }
                            entry = zip.nextEntry
                        }
                    }
                    success = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!success) {
                target.deleteRecursively()
            }
            handler.sendMessage(Message.obtain(handler, 0, success))
        }.start()
    }
}
