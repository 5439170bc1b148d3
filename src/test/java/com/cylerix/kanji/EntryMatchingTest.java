/*
 * Checks the answer-matching rules of the entries on which the practice questions depend. The
 * meaning checks split a meaning on ";" and the onyomi checks split on "/". A guess counts only
 * if, after trimming, it equals one part. The single-pick methods are called 100 times each to
 * show that every part, and nothing else, can be drawn. Onyomi come from the bundled database, and
 * a kanji whose detail has no onyomi gives an empty pick and matches nothing.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.*;
import java.util.*;
import org.junit.Test;

/** The meaning (";") and onyomi ("/") matching that the practice questions rest on. */
public class EntryMatchingTest extends AppTest {
    @Test
    public void meaningsMatchWholeTrimmedPartsAndSinglePicksEachPart() {
        KanjiEntry kanji = new KanjiEntry(1, 5, 1, "木", "tree; wood");
        ExampleEntry example = new ExampleEntry(1, 1, "木曜日", "Thursday ;day of wood", "もくようび", 5);
        // " wood " matches "wood", so both the guess and the parts are trimmed; the example's "
        // ;day of wood" works the same way.
        assertTrue(kanji.isHasMean(" wood "));
        assertTrue(example.isHasMean("day of wood"));
        // A prefix, the whole unsplit meaning and an empty guess all fail: only a whole single
        // part matches.
        for (String other : new String[] {"woo", "tree; wood", ""}) {
            assertFalse(other, kanji.isHasMean(other));
            assertFalse(other, example.isHasMean(other));
        }
        // An empty meaning does not match an empty guess either.
        assertFalse(new KanjiEntry(2, 5, 1, "x", "").isHasMean(""));
        Set<String> kanjiPicks = new HashSet<>();
        Set<String> examplePicks = new HashSet<>();
        // A hundred random picks are expected to hit every part at least once.
        for (int i = 0; i < 100; i++) {
            kanjiPicks.add(kanji.getSingleMean());
            examplePicks.add(example.getSingleMean());
        }
        assertEquals(new HashSet<>(Arrays.asList("tree", "wood")), kanjiPicks);
        assertEquals(new HashSet<>(Arrays.asList("Thursday", "day of wood")), examplePicks);
    }

    @Test
    public void onyomiReadFromTheDatabaseMatchesEachReading() {
        DefaultDatabase db = new DefaultDatabase(app);
        // The fifth kanji of the first level-5 lesson, 木.
        KanjiEntry tree = db.getLessons(5).get(0).getKanjis().get(4); // 木: ボク/モク
        // "ボ" is only a prefix of "ボク", so it is rejected just as partial meanings are.
        assertFalse(tree.isHasOny(db, "ボ"));
        assertTrue(tree.isHasOny(db, " モク"));
        assertTrue(tree.isHasOny(db, "ボク"));
        assertFalse(tree.isHasOny(db, ""));
        Set<String> picks = new HashSet<>();
        for (int i = 0; i < 100; i++) picks.add(tree.getSingleOnyomi(db));
        assertEquals(new HashSet<>(Arrays.asList("ボク", "モク")), picks);
        KanjiEntry none = new KanjiEntry(99, 5, 1, "x", "x");
        // A detail with an empty onyomi gives an empty pick and matches nothing.
        none.detail = new KanjiEntry.Detail("", "", "", null, "", "", "");
        assertEquals("", none.getSingleOnyomi(db));
        assertFalse(none.isHasOny(db, "ボク"));
    }
}
