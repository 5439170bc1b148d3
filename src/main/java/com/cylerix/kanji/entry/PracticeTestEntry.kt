/*
 * Builds a 20-question multiple-choice kanji quiz and holds each question with its four options
 * and the user's answer state. generate pads the given kanji into a pool of at least 20 with
 * random kanji from the first kanji's lesson. It then asks generateItem for questions about the
 * given kanji, pass after pass, until it has 20. generateItem picks a question kind, draws
 * distractors from the pool by random index, and loads example words through the database, caching
 * them on each KanjiEntry. A question missing its text, its answer or four options comes back as
 * null, and generate moves on to another kanji.
 */
package com.cylerix.kanji.entry

import android.content.Context
import android.text.TextUtils
import com.cylerix.jporolibs.util.RandomUtils
import com.cylerix.kanji.database.DefaultDatabase
import java.util.Collections

/**
 * One quiz item: the kanji it was built from, the shown question, the correct answer text, and
 * options a to d, one of which equals answer.
 */
class PracticeTestEntry(
    val kanji: KanjiEntry,
    val question: String,
    val answer: String,
    val a: String,
    val b: String,
    val c: String,
    val d: String
) {
    /**
     * Starts empty for every generated entry.
     */
    var userAnswer: String = ""
    /**
     * Holds one of the RESULT_ codes below; every new entry starts as RESULT_NO_ANSWER.
     */
    var result = RESULT_NO_ANSWER

    companion object {
        const val RESULT_CORRECT = 1
        const val RESULT_INCORRECT = 2
        const val RESULT_NO_ANSWER = 3

        /**
         * Needs a non-empty list, because kanjis[0] supplies the lesson for padding; the caller's
         * list is also shuffled in place. Example: with 7 kanji, 13 random lesson kanji fill the
         * pool to 20, but questions are only asked about the 7. That takes at least three passes
         * of the loop below, so a kanji can be asked more than once.
         */
        fun generate(context: Context, kanjis: ArrayList<KanjiEntry>): ArrayList<PracticeTestEntry> {
            val db = DefaultDatabase(context)
            val additionalKanjis = ArrayList<KanjiEntry>()
            additionalKanjis.addAll(kanjis)

            // Only the pool is padded; a list of 20 or more is used as given, though generateItem
            // only draws from indexes 0 to 19.
            if (additionalKanjis.size < 20) {
                additionalKanjis.addAll(db.getRandomKanjis(kanjis[0].lesson, 20 - additionalKanjis.size))
            }

            val outputs = ArrayList<PracticeTestEntry>()

            // Each pass reshuffles the asked kanji, so repeats come in a different order, and a
            // kanji whose item came back null gets another try on a later pass.
            while (outputs.size < 20) {
                Collections.shuffle(kanjis)
                for (kanji in kanjis) {
                    // Once 20 are collected, the rest of the pass is skipped rather than broken
                    // out of, so the count never goes past 20.
                    if (outputs.size >= 20) {
                        continue
                    }
                    val entry = generateItem(kanji, additionalKanjis, db)
                    if (entry != null) {
                        outputs.add(entry)
                    }
                }
            }

            return outputs
        }

        /**
         * Returns null when the chosen kind can't produce a complete question, for example when
         * the kanji has no example words.
         */
        private fun generateItem(kanji: KanjiEntry, kanjis: java.util.ArrayList<KanjiEntry>, db: DefaultDatabase): PracticeTestEntry? {
            // Picks one of several question kinds; the example-based kinds are weighted higher
            val quizType = RandomUtils.randInt(0, 19)
            var question = ""
            var answer = ""
            var choices: ArrayList<String>? = null
            // Number of options per question, answer included; it matches the size check at the
            // end.
            var limit = 4

            // Out of the 20 values, kinds 0 and 1 get one each, the onyomi kind gets three, and
            // each example kind gets five.
            when (quizType) {
                // Kanji shown, its meaning asked; distractors are other kanji's single meanings.
                0 -> {
                    question = kanji.kanji
                    answer = kanji.singleMean

                    choices = arrayListOf(answer)
                    while (choices.size < limit) {
                        // Only the first 20 pool entries are candidates, and the asked kanji
                        // itself is skipped by id.
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (item.id == kanji.id) {
                            continue
                        }

                        val mean = item.singleMean
                        if (TextUtils.isEmpty(mean)) {
                            continue
                        }

                        // A meaning that the asked kanji also has would make two choices correct.
                        if (kanji.isHasMean(mean)) {
                            continue
                        }

                        // A meaning that is already an option is skipped, which keeps the four
                        // options distinct.
                        var hasSimilar = false
                        for (selMean in choices) {
                            if (selMean == mean) {
                                hasSimilar = true
                            }
                        }

                        if (hasSimilar) {
                            continue
                        }

                        choices.add(mean)
                    }
                }
                // Reverse direction: the meaning is shown and the kanji is chosen. A pool kanji
                // that also carries this meaning would be a second correct option, so it is
                // skipped.
                1 -> {
                    question = kanji.singleMean
                    answer = kanji.kanji

                    choices = arrayListOf(answer)

                    while (choices.size < limit) {
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (item.id == kanji.id) {
                            continue
                        }

                        if (item.isHasMean(question)) {
                            continue
                        }

                        // A kanji already among the choices is not added twice.
                        if (choices.contains(item.kanji)) {
                            continue
                        }

                        choices.add(item.kanji)
                    }
                }
                // Kanji shown, one onyomi reading asked, looked up through db.
                2, 3, 4 -> {
                    question = kanji.kanji
                    answer = kanji.getSingleOnyomi(db)
                    choices = arrayListOf(answer)

                    while (choices.size < limit) {
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (item.id == kanji.id) {
                            continue
                        }

                        val ny = item.getSingleOnyomi(db)
                        if (TextUtils.isEmpty(ny)) {
                            continue
                        }

                        // Readings the asked kanji also has are rejected, since they would make a
                        // second option correct.
                        if (kanji.isHasOny(db, ny)) {
                            continue
                        }

                        var hasSimilar = false
                        for (selMean in choices) {
                            if (selMean == ny) {
                                hasSimilar = true
                            }
                        }

                        if (hasSimilar) {
                            continue
                        }

                        choices.add(ny)
                    }
                }
                // An example word is shown and its meaning is asked.
                5, 6, 7, 8, 9 -> {
                    // Examples are loaded once and cached on the entry, so later questions about
                    // the same kanji skip the query.
                    if (!kanji.isExampleInitialized) {
                        kanji.setExamples(db.getExampleByKanji(kanji.id))
                    }
                    val examples = kanji.getExamples()
                    // A kanji without examples can't make this kind of question; null lets
                    // generate try another kanji.
                    if (examples.isEmpty()) {
                        return null
                    }

                    val example = examples[RandomUtils.randInt(0, examples.size - 1)]
                    question = example.word
                    answer = example.getSingleMean()

                    choices = arrayListOf(answer)
                    while (choices.size < limit) {
                        // This pool entry may be the asked kanji itself, so its other example
                        // words can supply distractors. Only the same word and meanings that the
                        // example shares are excluded.
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (!item.isExampleInitialized) {
                            item.setExamples(db.getExampleByKanji(item.id))
                        }

                        val exps = item.getExamples()
                        if (exps.isEmpty()) {
                            continue
                        }

                        var otherAnswer = ""
                        // This keeps the last example that qualifies rather than the first one.
                        for (exp in exps) {
                            val mean = exp.getSingleMean()
                            if (exp.word == example.word) {
                                continue
                            }

                            if (example.isHasMean(mean)) {
                                continue
                            }

                            otherAnswer = mean
                        }

                        if (TextUtils.isEmpty(otherAnswer) || choices.contains(otherAnswer)) {
                            continue
                        }

                        choices.add(otherAnswer)
                    }
                }
                // The meaning of an example is shown and the word is asked; distractor words whose
                // meanings include that question text are excluded.
                10, 11, 12, 13, 14 -> {
                    if (!kanji.isExampleInitialized) {
                        kanji.setExamples(db.getExampleByKanji(kanji.id))
                    }
                    val examples = kanji.getExamples()
                    if (examples.isEmpty()) {
                        return null
                    }

                    val example = examples[RandomUtils.randInt(0, examples.size - 1)]
                    question = example.getSingleMean()
                    answer = example.word

                    choices = arrayListOf(answer)
                    while (choices.size < limit) {
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (!item.isExampleInitialized) {
                            item.setExamples(db.getExampleByKanji(item.id))
                        }

                        val exps = item.getExamples()
                        if (exps.isEmpty()) {
                            continue
                        }

                        var otherQuestion = ""
                        for (exp in exps) {
                            if (exp.word == example.word) {
                                continue
                            }

                            if (exp.isHasMean(question)) {
                                continue
                            }

                            otherQuestion = exp.word
                        }

                        if (TextUtils.isEmpty(otherQuestion)) {
                            continue
                        }

                        var hasSimilar = false
                        for (selMean in choices) {
                            if (selMean == otherQuestion) {
                                hasSimilar = true
                            }
                        }

                        if (hasSimilar) {
                            continue
                        }

                        choices.add(otherQuestion)
                    }
                }
                // An example word is shown and its hiragana reading is asked; distractors must
                // differ from it in both word and reading.
                15, 16, 17, 18, 19 -> {
                    if (!kanji.isExampleInitialized) {
                        kanji.setExamples(db.getExampleByKanji(kanji.id))
                    }
                    val examples = kanji.getExamples()
                    if (examples.isEmpty()) {
                        return null
                    }

                    val example = examples[RandomUtils.randInt(0, examples.size - 1)]
                    question = example.word
                    answer = example.hiragana

                    choices = arrayListOf(answer)
                    while (choices.size < limit) {
                        val item = kanjis[RandomUtils.randInt(0, 19)]
                        if (!item.isExampleInitialized) {
                            item.setExamples(db.getExampleByKanji(item.id))
                        }

                        val exps = item.getExamples()
                        if (exps.isEmpty()) {
                            continue
                        }

                        var otherQuestion = ""
                        for (exp in exps) {
                            if (exp.word == example.word) {
                                continue
                            }

                            if (exp.hiragana == example.hiragana) {
                                continue
                            }

                            otherQuestion = exp.hiragana
                        }

                        if (TextUtils.isEmpty(otherQuestion)) {
                            continue
                        }

                        var hasSimilar = false
                        for (selMean in choices) {
                            if (selMean == otherQuestion) {
                                hasSimilar = true
                            }
                        }

                        if (hasSimilar) {
                            continue
                        }

                        choices.add(otherQuestion)
                    }
                }
            }

            // Text made only of whitespace counts as blank and rejects the item, for example a
            // kanji with no single meaning in kind 0.
            if (TextUtils.isEmpty(question.trim())) {
                return null
            }

            if (TextUtils.isEmpty(answer.trim())) {
                return null
            }

            // choices stays null only if quizType matched no branch.
            if (choices == null) {
                return null
            }

            // Guards the four fixed fields a to d filled below.
            if (choices.size != 4) {
                return null
            }

            // Shuffling puts the answer in a random slot among a to d; the slot is not recorded,
            // only the answer text.
            Collections.shuffle(choices)
            return PracticeTestEntry(
                kanji,
                question,
                answer,
                choices[0],
                choices[1],
                choices[2],
                choices[3]
            )
        }
    }
}
