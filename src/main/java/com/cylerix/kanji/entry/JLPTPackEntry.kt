/*
 * Describes one numbered test pack of a JLPT level, with a percent that starts at 0.
 */
package com.cylerix.kanji.entry

class JLPTPackEntry(val level: Int, val index: Int) {
    var percent: Int = 0

    companion object {

        fun getTests(level: Int, count: Int): List<JLPTPackEntry> {
            val list = ArrayList<JLPTPackEntry>()
            // One pack per full 20 items, so a count of 45 gives packs 1 and 2, and a count under
            // 20 gives none.
            val number = Math.floor(count.toDouble() / 20).toInt()
            for (i in 1..number) {
                list.add(JLPTPackEntry(level, i))
            }
            return list
        }
    }

}
