/*
 * Serializable radical record with its glyph, variants, meaning and reading, plus an optional list
 * of kanji and an expanded flag.
 */
package com.cylerix.kanji.entry

import java.io.Serializable

class RadicalEntry(
    val id: Int,
    val radical: String,
    val variants: String,
    val mean: String = "",
    val reading: String = "",
    var path: String = "",
    var kanjis: ArrayList<KanjiEntry>? = null
) : Serializable {
    var isExpanded = false
}
