/*
 * Tests DefaultDatabase's readers against the bundled database that AppTest unzips. Where a rule
 * needs special rows, the test first edits that file with raw SQL: copyRow clones a row under new
 * values through a temporary table. ids and range turn result lists and expected runs into
 * comparable integer lists. Further tests check that the unzip replaces the data folder, that
 * readers leave no session open, that favourites come from marks in InternalDatabase, and that
 * JLPT packs count only whole groups of twenty.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.*;
import com.cylerix.kanji.utils.DefaultDatabaseUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;
import java.util.zip.ZipInputStream;
import org.junit.Test;

/** The readers of the bundled database (DefaultDatabase), its unzip, and the JLPT packs. */
public class DatabaseRulesTest extends AppTest {
    private DefaultDatabase db() {
        return new DefaultDatabase(app);
    }

    private void sql(String... statements) {
        // Flags 0 open the unzipped file read-write, so a DefaultDatabase created afterwards sees
        // the changes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DefaultDatabaseUtils.Companion.getDefaultDatabase(app), null, 0);
        Arrays.stream(statements).forEach(db::execSQL);
        db.close();
    }

    /** Adds to the bundled database a copy of row `id` of the table, changed by `set`. */
    private void copyRow(String table, int id, String set) {
        // The temporary table lets the row be altered without naming every column. Each sql call
        // opens its own connection, so table t is gone before the next copyRow.
        sql("CREATE TEMP TABLE t AS SELECT * FROM " + table + " WHERE id = " + id, "UPDATE t SET " + set,
                "INSERT INTO " + table + " SELECT * FROM t");
    }

    private static <T> List<Integer> ids(List<T> rows, Function<T, Integer> id) {
        return rows.stream().map(id).collect(Collectors.toList());
    }

    private static List<Integer> range(int from, int to) {
        return IntStream.rangeClosed(from, to).boxed().collect(Collectors.toList());
    }

    @Test
    public void questionsComeInPagesOfTwenty() {
        // Level 5 holds 40 questions: page 1 has ids 1–20, page 2 has 21–40 and page 3 is empty.
        // Level 4's first page starts at 41, so paging is per level.
        assertEquals(range(1, 20), ids(db().getQuestions(5, 1), JLPTTestEntry::getId));
        List<JLPTTestEntry> second = db().getQuestions(5, 2);
        assertEquals(range(21, 40), ids(second, JLPTTestEntry::getId));
        assertTrue(second.stream().allMatch(q -> q.getIndex() == 2 && q.getLevel() == 5));
        assertEquals(0, db().getQuestions(5, 3).size());
        assertEquals(range(41, 60), ids(db().getQuestions(4, 1), JLPTTestEntry::getId));
    }

    @Test
    public void lessonsFollowTheirOrder() {
        // Raising lesson 1's order to 3 puts it after lesson 2, so lessons are sorted by "order",
        // not by id.
        sql("UPDATE lesson SET \"order\" = 3 WHERE id = 1");
        List<LessonEntry> lessons = db().getLessons(5);
        assertEquals(Arrays.asList(2, 1), ids(lessons, LessonEntry::getId));
        assertTrue(lessons.get(1).getKanjis().stream().allMatch(k -> k.getLesson() == 1));
    }

    @Test
    public void rowsWithIdZeroAreSkipped() {
        copyRow("lesson", 1, "id = 0");
        // Setting kanji to mean_en gives the copy its own character, so only its id can exclude
        // it.
        copyRow("kanji", 1, "id = 0, kanji = mean_en");
        copyRow("jlpt", 1, "id = 0");
        List<LessonEntry> lessons = db().getLessons(5);
        assertEquals(Arrays.asList(1, 2), ids(lessons, LessonEntry::getId));
        assertFalse(ids(lessons.get(0).getKanjis(), KanjiEntry::getId).contains(0));
        assertFalse(ids(db().getKanjis(), KanjiEntry::getId).contains(0));
        // Page 1 returns 19 questions, one fewer than the 20 it holds without the copied row.
        assertEquals(19, db().getQuestions(5, 1).size());
    }

    @Test
    public void kanjisAreDedupedAndNeedALesson() {
        // Copy 100 repeats kanji 1's character. The result still has 30 entries, all distinct, and
        // includes 100, so one of the pair is dropped.
        copyRow("kanji", 1, "id = 100");
        // Copy 101 has a new character but lesson_id 0, so it is excluded.
        copyRow("kanji", 2, "id = 101, lesson_id = 0, kanji = mean_en");
        List<KanjiEntry> kanjis = db().getKanjis();
        assertEquals(30, kanjis.stream().map(KanjiEntry::getKanji).distinct().count());
        assertEquals(30, kanjis.size());
        assertTrue(ids(kanjis, KanjiEntry::getId).contains(100));
        assertFalse(ids(kanjis, KanjiEntry::getId).contains(101));
    }

    @Test
    public void radicalLessonsLeaveOutRadicalsWithoutKanji() {
        copyRow("radical", 1, "id = 99");
        List<RadicalEntry> radicals = db().radicalLessons();
        // Copy 99 has no kanji under its new id, so the list stays at 21 and has no empty radical.
        assertEquals(21, radicals.size());
        assertTrue(radicals.stream().noneMatch(r -> r.getId() == 99 || r.getKanjis().isEmpty()));
    }

    @Test
    public void readersCloseTheConnectionTheyOpen() {
        DefaultDatabase db = db();
        db.getLessons(5);
        assertEquals(21, db.radicalLessons().size());
        assertEquals(1, db.getRandomRelation(1).getKanji());
        assertNotNull(db.getRandomRelation());
        assertNotEquals(1, db.getRandomKanji(1).getLesson());
        assertNotNull(db.getDetailOfKanji(1));
        // Each reader was called once above, and the open-session counter must be back at 0.
        assertEquals(0, DefaultDatabase.Companion.getCurSessionOpen());
    }

    @Test
    public void favouritesAreTheMarkedIds() {
        InternalDatabase marks = InternalDatabaseKt.getDatabaseOf(app);
        for (int kanji : new int[] {3, 5, 7}) {
            // Kanji marks use 2 as the second argument and questions use 1. After unmarking 7, and
            // with 9 marked under third argument 2, only 3 and 5 are favourite kanji.
            marks.mark(kanji, 2, 1, true, 0);
        }
        marks.mark(7, 2, 1, false, 0);
        marks.mark(9, 2, 2, true, 0);
        marks.mark(2, 1, 1, true, 0);
        assertEquals(Arrays.asList(3, 5), ids(db().getFavoriteKanjis(), KanjiEntry::getId));
        assertEquals(Arrays.asList(2), ids(db().getFavoriteQuestion(), JLPTTestEntry::getId));
    }

    @Test
    public void unzipReplacesTheDataFolderWithTheBundledDatabase() throws Exception {
        // A stale file and a one-byte database are planted first. The unzip must replace them with
        // the first entry of the assets' data zip and leave neither the stale file nor a data
        // folder.
        File db = new File(DefaultDatabaseUtils.Companion.getDefaultDatabase(app));
        File stale = new File(db.getParentFile(), "stale");
        Files.write(stale.toPath(), new byte[1]);
        Files.write(db.toPath(), new byte[1]);
        assertTrue(DefaultDatabaseUtils.Companion.unzipDefaultDatabase(app));
        ZipInputStream zip = new ZipInputStream(app.getAssets().open("data"));
        zip.getNextEntry();
        assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(db.toPath()));
        assertFalse(stale.exists() || new File(db.getParentFile(), "data").exists());
        assertTrue(DefaultDatabaseUtils.Companion.checkDefaultDatabase(app));
        db.delete();
        assertFalse(DefaultDatabaseUtils.Companion.checkDefaultDatabase(app));
    }

    @Test
    public void jlptPacksAreWholeTwenties() {
        // 45 level-3 questions make two whole packs with indexes 1 and 2, and the last five form
        // none. 40 gives 2 packs and 19 gives 0.
        List<JLPTPackEntry> packs = JLPTPackEntry.Companion.getTests(3, 45);
        assertEquals(Arrays.asList(1, 2), ids(packs, JLPTPackEntry::getIndex));
        assertTrue(packs.stream().allMatch(p -> p.getLevel() == 3));
        assertEquals(2, JLPTPackEntry.Companion.getTests(5, 40).size());
        assertEquals(0, JLPTPackEntry.Companion.getTests(5, 19).size());
    }
}
