/*
 * Single-method callback that hands a KanjiEntry to the implementer's goDetailKanji method.
 */
package com.cylerix.kanji.listener

import com.cylerix.kanji.entry.KanjiEntry

interface OnTestResultAction {
    fun goDetailKanji(kanjiEntry: KanjiEntry)
}
