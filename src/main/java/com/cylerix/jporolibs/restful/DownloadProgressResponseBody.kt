/*
 * Wraps a ResponseBody, passing content type and length straight through. It exposes a source that
 * counts bytes as the consumer reads them and, after every read, tells the listener the running
 * total, the declared length and whether the end was reached.
 */
package com.cylerix.jporolibs.restful

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import java.io.IOException

class DownloadProgressResponseBody(private val responseBody: ResponseBody, private val progressListener: DownloadProgressListener?) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    /**
     * The counting source is built once and reused, so repeated calls share one running total.
     */
    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()))
        }
        return bufferedSource!!
    }

    private fun source(delegate: Source): Source {
        return object : ForwardingSource(delegate) {
            internal var totalBytesRead = 0L

            @Throws(IOException::class) override
            fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A read of -1 means end of stream and adds nothing. Reads of 8192 and 1808 and
                // then -1 report totals of 8192, 10000 and 10000, with done true only on the last.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                // contentLength is -1 when the length is unknown, so percentages need a guard.
                progressListener?.update(totalBytesRead, responseBody.contentLength(), bytesRead == -1L)
                return bytesRead
            }
        }
    }
}
