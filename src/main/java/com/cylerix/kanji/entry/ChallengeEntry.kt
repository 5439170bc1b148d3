/*
 * Builds a shuffled list of question/answer challenges from kanji data, each carrying a status.
 * generate asks getRandomChallenge for one challenge per given kanji and drops any that repeat an
 * earlier question or answer. It then tops the list up with random challenges until it holds
 * AppConfigs.MISSON_ITEM_COUNT entries. getRandomChallenge chooses its source from the stored
 * language preference: "vi" pairs a kanji with one meaning, and any other value pairs a relation
 * entry's word with one of its meanings.
 */
package com.cylerix.kanji.entry

import android.content.Context
import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.kanji.config.AppConfigs
import com.cylerix.kanji.database.DefaultDatabase
import java.util.Collections

class ChallengeEntry(val id: Int, val question: String, val answer: String, var status: Int) {

    companion object {

        const val STATUS_NONE = 0
        const val STATUS_WAIT = 1
        const val STATUS_CORRECT = 2
        const val STATUS_INCORRECT = 3

        fun generate(context: Context, kanjis: ArrayList<KanjiEntry>, type: Int, lesson: Int): List<ChallengeEntry> {
            val returnList = ArrayList<ChallengeEntry>()

            for (kanji in kanjis) {
                // Using continue instead of break means the rest of the list is still walked once
                // the quota is met, but nothing more is added.
                if (returnList.size >= AppConfigs.MISSON_ITEM_COUNT) continue
                val challenge = getRandomChallenge(context, kanji, lesson, type)
                var isExist = false
                for (pair in returnList)
                    // A challenge counts as a duplicate if either its answer or its question
                    // matches one already kept.
                    if (pair.answer == challenge.answer || pair.question == challenge.question) {
                        isExist = true
                    }
                if (!isExist) returnList.add(challenge)
            }

            // This loop ends only once enough non-duplicate challenges have been drawn, so the
            // lesson or database must be able to supply that many distinct pairs.
            while (returnList.size < AppConfigs.MISSON_ITEM_COUNT) {
                val challenge = getRandomChallenge(context, null, lesson, type)
                var isExist = false
                for (pair in returnList)
                    if (pair.answer == challenge.answer || pair.question == challenge.question) {
                        isExist = true
                    }
                if (!isExist) returnList.add(challenge)
            }

            Collections.shuffle(returnList)
            return returnList
        }

        fun getRandomChallenge(context: Context,
                               kanji: KanjiEntry?,
                               lesson: Int,
                               type: Int): ChallengeEntry {
            val db = DefaultDatabase(context)
            if (PrefUtil.getString(context, "_J_GRAMMAR__PREF_NAME_LANGUAGE_") == "vi") {
                val rKanjiEntry = kanji ?: db.getRandomKanji(lesson)
                // Type 1 asks meaning-to-kanji and any other type asks kanji-to-meaning.
                // Challenges built from a passed kanji get STATUS_WAIT, and random filler gets
                // STATUS_NONE.
                return ChallengeEntry(0, if (type == 1) rKanjiEntry!!.singleMean else rKanjiEntry!!.kanji,
                        if (type == 1) rKanjiEntry!!.kanji else rKanjiEntry!!.singleMean,
                        if (kanji != null) STATUS_WAIT else STATUS_NONE)
            } else {
                // Here the id comes from the relation entry, whereas the "vi" branch always uses
                // 0.
                val rMeanEntry = if (kanji == null) db.getRandomRelation() else db.getRandomRelation(kanji.id)

                return ChallengeEntry(rMeanEntry!!.id,
                        if (type == 1) rMeanEntry.getSingleMean() else rMeanEntry.word,
                        if (type == 1) rMeanEntry.word else rMeanEntry.getSingleMean(),
                        if (kanji != null) STATUS_WAIT else STATUS_NONE)
            }
        }
    }

}
