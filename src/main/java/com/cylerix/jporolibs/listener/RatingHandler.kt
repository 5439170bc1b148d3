/*
 * Callbacks for each outcome of a rating prompt, each carrying an isFinished flag.
 */
package com.cylerix.jporolibs.listener

interface RatingHandler {
    fun rating(isFinished: Boolean)
    fun never(isFinished: Boolean)
    fun later(isFinished: Boolean)
    fun feedback(feedback: String, rating: Int, isFinished: Boolean)
}
