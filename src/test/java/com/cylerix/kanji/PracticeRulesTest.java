package com.cylerix.kanji;

import static org.junit.Assert.*;

import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.*;
import java.util.*;
import org.junit.Test;

/** PracticeTestEntry.generate: 20 questions about the given kanji, four choices with the answer among them. */
public class PracticeRulesTest extends AppTest {
    @Test
    public void twentyItemsOfFourChoicesHoldingTheAnswer() {
        List<KanjiEntry> lesson = new DefaultDatabase(app).getLessons(4).get(0).getKanjis();
        // a whole lesson, and a single kanji whose choices come from other lessons
        for (List<KanjiEntry> kanjis : Arrays.asList(lesson, lesson.subList(0, 1))) {
            for (int run = 0; run < 5; run++) {
                List<PracticeTestEntry> items = PracticeTestEntry.Companion.generate(app, new ArrayList<>(kanjis));
                assertEquals(20, items.size());
                for (PracticeTestEntry item : items) {
                    List<String> choices = Arrays.asList(item.getA(), item.getB(), item.getC(), item.getD());
                    assertTrue(choices + " " + item.getAnswer(), choices.contains(item.getAnswer()));
                    assertFalse(item.getQuestion().trim().isEmpty());
                    assertTrue(kanjis.contains(item.getKanji()));
                }
            }
        }
    }
}
