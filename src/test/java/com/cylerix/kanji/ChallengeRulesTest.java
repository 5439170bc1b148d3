/*
 * Runs ChallengeEntry.generate on the first level-5 lesson for both languages and both types.
 * Before that, it builds the lesson's own word-to-meaning map from example words in English and
 * from the kanji themselves in Vietnamese. The checks require waiting status exactly on the
 * lesson's own words, id 0 exactly for Vietnamese, and a meaning taken from the stored ones.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.*;
import java.util.*;
import org.junit.Test;

/** ChallengeEntry.generate: 16 distinct pairs, the lesson's own ones waiting; example words, or kanji for "vi". */
public class ChallengeRulesTest extends AppTest {
    @Test
    public void sixteenDistinctPairsForBothTypesAndLanguages() {
        for (String language : new String[] {"en", "vi"}) {
            // The language preference is set before this round's DefaultDatabase is created and
            // before generate runs.
            prefs().edit().putString("_J_GRAMMAR__PREF_NAME_LANGUAGE_", language).commit();
            DefaultDatabase db = new DefaultDatabase(app);
            LessonEntry lesson = db.getLessons(5).get(0);
            Map<String, String> own = new HashMap<>(); // the lesson's words (vi: its kanji) and their meanings
            for (KanjiEntry kanji : lesson.getKanjis()) {
                if (language.equals("vi")) own.put(kanji.getKanji(), kanji.getMean());
                else for (ExampleEntry e : db.getExampleByKanji(kanji.getId())) own.put(e.getWord(), e.getMean());
            }
            for (int type = 1; type <= 2; type++) {
                List<ChallengeEntry> pairs = ChallengeEntry.Companion.generate(app,
                        new ArrayList<>(lesson.getKanjis()), type, lesson.getId());
                assertEquals(16, pairs.size());
                Set<String> questions = new HashSet<>();
                Set<String> answers = new HashSet<>();
                int waiting = 0;
                for (ChallengeEntry pair : pairs) {
                    questions.add(pair.getQuestion());
                    answers.add(pair.getAnswer());
                    // Type 1 puts the meaning in the question and the word in the answer; type 2
                    // swaps them.
                    String word = type == 1 ? pair.getAnswer() : pair.getQuestion();
                    String mean = type == 1 ? pair.getQuestion() : pair.getAnswer();
                    // The word is the failure message, so a mismatch names the pair.
                    assertEquals(word, pair.getStatus() == ChallengeEntry.STATUS_WAIT, own.containsKey(word));
                    assertEquals(language.equals("vi"), pair.getId() == 0);
                    if (!own.containsKey(word)) continue;
                    waiting++;
                    // A stored meaning can join several senses with "; ", and the pair may use any
                    // one of them.
                    assertTrue(mean, Arrays.asList(own.get(word).split("; ")).contains(mean));
                }
                assertEquals(16, questions.size());
                assertEquals(16, answers.size());
                // Because questions and answers are all distinct, every own word must appear as
                // exactly one waiting pair.
                assertEquals(own.size(), waiting);
            }
        }
    }
}
