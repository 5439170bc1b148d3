/*
 * Groups a lesson's kanji with its level, title and order; isExpanded is mutable.
 */
package com.cylerix.kanji.entry

import java.io.Serializable

class LessonEntry(
        val id: Int,
        val level: Int,
        val title: String,
        val kanjis: List<KanjiEntry>,
        val order: Int

) : Serializable {
    var isExpanded = false
}
