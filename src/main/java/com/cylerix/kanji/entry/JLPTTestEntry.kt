/*
 * Holds one JLPT multiple-choice question with options a to d, translations, related kanji and a
 * favorite flag. userAnswer and result start unanswered and are meant to be set after the user
 * responds.
 */
package com.cylerix.kanji.entry

class JLPTTestEntry(
        val id: Int,
        val level: Int,
        val index: Int,
        val question: String,
        val answer: String,
        val a: String,
        val b: String,
        val c: String,
        val d: String,
        val translateQuestion: String,
        val translateAnswer: String,
        val title: String,
        val kanjis: MutableList<KanjiEntry>,
        var favorite: Boolean
) {

    var userAnswer: String = ""
    /**
     * Holds one of the RESULT_ constants below.
     */
    var result = RESULT_NO_ANSWER

    companion object {

        const val RESULT_CORRECT = 1
        const val RESULT_INCORRECT = 2
        const val RESULT_NO_ANSWER = 3
    }

}
