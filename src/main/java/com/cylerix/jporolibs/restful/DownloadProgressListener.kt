/*
 * Receives running byte totals while a response body is read.
 */
package com.cylerix.jporolibs.restful

interface DownloadProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
