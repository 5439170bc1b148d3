/*
 * Single-method callback that passes a nullable ChallengeEntry to the implementer through answer.
 */
package com.cylerix.kanji.listener

import com.cylerix.kanji.entry.ChallengeEntry

interface OnChallengeAnswer {
    fun answer(challenge: ChallengeEntry?)
}
