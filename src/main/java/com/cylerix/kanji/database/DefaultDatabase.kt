/*
 * Reads kanji, lessons, JLPT practice questions, example words and radicals from a bundled SQLite
 * file and turns the rows into entry objects. Most public queries follow the same path: openDB
 * gets a handle, a raw query fills a cursor, stored text is passed through
 * EncryptionUtils.decrypt, and closeDB ends the session. A shared open counter lets queries call
 * other queries while one handle stays open. Helpers such as getKanji, getKanjiByLesson,
 * getLevelByKanjiId and getKanjisByRadical2 never open the handle themselves, so they must run
 * inside a session another method has started. The language code chosen at construction decides
 * which translated columns are read.
 */
package com.cylerix.kanji.database

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.cylerix.kanji.config.AppConfigs
import com.cylerix.kanji.controller.LanguageController
import com.cylerix.kanji.entry.ExampleEntry
import com.cylerix.kanji.entry.JLPTTestEntry
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.entry.RadicalEntry
import com.cylerix.kanji.utils.DefaultDatabaseUtils
import com.cylerix.kanji.utils.EncryptionUtils

import kotlin.properties.Delegates

/**
 * SQLiteOpenHelper supplies the file name and version, but the queries use the handle that openDB
 * opens from the path DefaultDatabaseUtils returns.
 */
class DefaultDatabase(val context: Context) : SQLiteOpenHelper(context, AppConfigs.DATABASE_DEFAULT_FILE_NAME, null, AppConfigs.DATABASE_VERSION) {

    companion object {
        /**
         * Counts open sessions. Because it sits in the companion, every DefaultDatabase instance
         * shares it, while each instance keeps its own db handle; closeDB only closes a handle
         * when this count returns to zero.
         */
        var curSessionOpen = 0
    }

    /**
     * Stays null until openDB succeeds, and keeps the closed handle after closeDB, so the isOpen
     * check in openDB decides whether to reopen.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Suffix or name of the translated columns, for example mean_<code>, question_<code>,
     * title_<code>, or the bare code in the relation and radical tables.
     */
    private var language: String by Delegates.notNull()

    init {
        // Read once here, so a language change after construction is not seen by this instance.
        language = LanguageController.get(context).data
    }

    /**
     * No schema is created or upgraded here; the queries expect the tables to already exist in the
     * file openDB opens.
     */
    override fun onCreate(db: SQLiteDatabase?) {
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Starts a session. The counter goes up on every call, even when the handle is already open or
     * the open attempt fails, so each call needs a matching closeDB to bring the count back to
     * zero.
     */
    fun openDB() {
        curSessionOpen++
        //INFO load default database
        val databasePath = DefaultDatabaseUtils.getDefaultDatabase(context)
        // A nested call, such as getRadicalById inside getDetailOfKanji, reuses the open handle
        // instead of opening a second one.
        if (db != null && db?.isOpen!!)
            return

        //INFO open default database
        try {
            // If opening throws, the exception is swallowed and db keeps its old value; the
            // callers test db == null to return an empty result.
            db = SQLiteDatabase.openDatabase(
                databasePath,
                null,
                SQLiteDatabase.OPEN_READWRITE
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Ends a session. With two nested sessions the count goes 2 to 1 and the handle stays open;
     * only the outermost close, taking it to 0, closes it.
     */
    fun closeDB() {
        curSessionOpen--
        if (db != null && curSessionOpen == 0)
            db!!.close()
    }


    /**
     * Returns the number of jlpt rows whose N matches levelId, or 0 when no handle could be
     * opened.
     */
    fun countPracticeTest(levelId: Int): Int {
        openDB()
        if (db == null)
            return 0
        // queryNumEntries runs a COUNT with the given selection and bound argument and returns a
        // Long, which is narrowed to Int on return.
        val results = DatabaseUtils.queryNumEntries(db, "jlpt", "N=?", arrayOf(levelId.toString()))
        closeDB()
        return results.toInt()
    }

    /**
     * Looks up the level in two steps: the kanji row gives lesson_id, and the lesson row gives N.
     * For example, kanji 12 with lesson_id 3, where lesson 3 has N 4, gives 4. It returns 0 when
     * either row is missing. It needs a handle that is already open.
     */
    fun getLevelByKanjiId(id: Int): Int {
        var results = 0

        var cursor =
            db!!.rawQuery("SELECT lesson_id FROM kanji WHERE id = ?", arrayOf(id.toString()))
        while (cursor.moveToNext()) {
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            cursor.close()

            // The first cursor is closed above before being replaced, and the final close after
            // the outer loop closes this second one.
            cursor =
                db!!.rawQuery(
                    "SELECT N FROM lesson WHERE  id = ?",
                    arrayOf(lessonId.toString())
                )
            while (cursor.moveToNext()) {
                results = cursor.getInt(0)
                break
            }
            // Only the first kanji row is used; this break makes the outer loop run at most once.
            break
        }
        cursor.close()

        return results
    }

    /**
     * Returns the first kanji row with the given id, or null when none matches. It needs an open
     * handle, and getQuestions and getFavoriteQuestion call it inside their own sessions.
     */
    fun getKanji(sId: String): KanjiEntry? {
        // Ids come from splitting a comma-separated column, so the text may carry spaces; "12, 15"
        // splits into "12" and " 15", and trimming turns the second into "15".
        val kanjiId = sId.trim()

        var cursor =
            db!!.rawQuery("SELECT * FROM kanji WHERE id = ?", arrayOf(kanjiId))
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            // A missing translation becomes an empty string before decryption.
            var meaning = cursor.getString(cursor.getColumnIndex("mean_" + language)) ?: ""

            // The cursor is closed inside also, after the entry has been built, because returning
            // from inside the loop skips the close below.
            return KanjiEntry(
                id,
                N,
                lessonId,
                EncryptionUtils.decrypt(kanji),
                EncryptionUtils.decrypt(meaning)
            ).also { cursor.close() }
        }
        cursor.close()
        return null
    }

    /**
     * Returns one page of up to 20 questions for a level; index is 1-based, so the offset is
     * (index - 1) * 20, for example index 3 gives OFFSET 40.
     */
    fun getQuestions(level: Int, index: Int): MutableList<JLPTTestEntry> {
        val results = mutableListOf<JLPTTestEntry>()
        openDB()
        if (db == null)
            return results


        // LIMIT and OFFSET are passed as bound string arguments, like the level.
        var cursor =
            db!!.rawQuery(
                "SELECT * FROM jlpt WHERE  N = ? LIMIT ? OFFSET ?",

                arrayOf(level.toString(), 20.toString(), ((index - 1) * 20).toString())
            )
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            // Rows whose id reads as 0 are skipped, so a page can hold fewer than 20 entries.
            if (id == 0)
                continue

            var question = cursor.getString(cursor.getColumnIndex("question"))
            var answer = cursor.getString(cursor.getColumnIndex("answer"))
            var a = cursor.getString(cursor.getColumnIndex("a"))
            var b = cursor.getString(cursor.getColumnIndex("b"))
            var c = cursor.getString(cursor.getColumnIndex("c"))
            var d = cursor.getString(cursor.getColumnIndex("d"))
            // The translated question and answer are decrypted here, and an absent result is
            // replaced by an empty string below; options a to d and title are kept exactly as
            // stored.
            var translateQuestion = EncryptionUtils.decrypt(cursor.getString(cursor.getColumnIndex("question_$language")))
            var translateAnswer = EncryptionUtils.decrypt(cursor.getString(cursor.getColumnIndex("answer_$language")))
            var title = cursor.getString(cursor.getColumnIndex("title"))
            var kanjiString = cursor.getString(cursor.getColumnIndex("kanji"))
            var kanjiList = mutableListOf<KanjiEntry>()

            translateQuestion = translateQuestion ?: ""
            translateAnswer = translateAnswer ?: ""

            // The kanji column holds comma-separated kanji ids. Each one is resolved through
            // getKanji on this session's handle, and ids without a matching row are dropped.
            if (kanjiString != null) {
                for (kanjiId in kanjiString.split(","))
                    getKanji(kanjiId)?.let { kanji ->
                        kanjiList.add(
                            kanji
                        )
                    }
            }

            // Every entry is built with favorite set to false, and it carries the requested page
            // index.
            results.add(
                JLPTTestEntry(
                    id,
                    level,
                    index,
                    EncryptionUtils.decrypt(question),
                    EncryptionUtils.decrypt(answer),
                    a,
                    b,
                    c,
                    d,
                    translateQuestion,
                    translateAnswer, title, kanjiList, favorite = false
                )
            )
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Lists the lessons of a level, each with its kanji already loaded.
     */
    fun getLessons(level: Int): MutableList<LessonEntry> {
        val results = mutableListOf<LessonEntry>()
        openDB()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery(
                "SELECT * FROM lesson WHERE  N = ? ORDER BY 'order' ASC",
                arrayOf(level.toString())
            )
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            // The lesson name comes from the title column of the current language.
            var name = cursor.getString(cursor.getColumnIndex("title_$language"))
            var order = cursor.getInt(cursor.getColumnIndex("order"))
            // getKanjiByLesson does not open the handle, so it depends on this session staying
            // open until the loop ends.
            var kanjis = getKanjiByLesson(id)

            results.add(
                LessonEntry(
                    id,
                    level,
                    name,
                    kanjis,
                    order
                )
            )
        }
        cursor.close()
        closeDB()

        // The final order comes from sorting the built entries by their order value in memory.
        if (results.size > 1)
            results.sortBy { it.order }
        return results
    }

    /**
     * Returns every kanji row with the given lesson_id, skipping rows whose id reads as 0; it
     * needs a handle that a caller has already opened.
     */
    fun getKanjiByLesson(lesson: Int): MutableList<KanjiEntry> {
        val results = mutableListOf<KanjiEntry>()
        var cursor =
            db!!.rawQuery(
                "SELECT * FROM kanji WHERE  lesson_id = ?",
                arrayOf(lesson.toString())
            )
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))

            meaning = meaning ?: ""

            // The lesson id stored in the entry is the argument, not a value read from the row.
            results.add(
                KanjiEntry(
                    id,
                    N,
                    lesson,
                    EncryptionUtils.decrypt(kanji),
                    EncryptionUtils.decrypt(meaning)
                )
            )
        }
        cursor.close()
        return results
    }

    /**
     * Lists example words linked to one kanji through the relation table.
     */
    fun getExampleByKanji(kanji: Int): MutableList<ExampleEntry> {
        val results = mutableListOf<ExampleEntry>()
        openDB()
        if (db == null)
            return results

        var cursor = db!!.rawQuery("SELECT * FROM relation WHERE  kanji = ?", arrayOf(kanji.toString()))
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            // In the relation table the translated meaning column is named by the language code
            // alone.
            var meaning = cursor.getString(cursor.getColumnIndex(language))
            var reading = cursor.getString(cursor.getColumnIndex("hiragana"))
            var word = cursor.getString(cursor.getColumnIndex("word"))
            word = word ?: ""
            reading = reading ?: ""

            // The level is the kanji's N from getLevelByKanjiId, the same value for every row in
            // this call, and it runs on the session opened above.
            var N = getLevelByKanjiId(kanji)
            results.add(
                ExampleEntry(
                    id,
                    kanji,
                    EncryptionUtils.decrypt(word),
                    EncryptionUtils.decrypt(meaning),
                    EncryptionUtils.decrypt(reading),
                    N
                )
            )
        }
        cursor.close()
        closeDB()

        return results
    }

    /**
     * Picks one random example word from the whole relation table, or returns null when the table
     * is empty.
     */
    fun getRandomRelation(): ExampleEntry? {
        openDB()
        if (db == null)
            return null

        // ORDER BY random() shuffles the rows and LIMIT 1 keeps one, so the loop body runs at most
        // once.
        var cursor =
            db!!.rawQuery("SELECT * FROM relation ORDER BY random() LIMIT ?", arrayOf("1"))
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var kanji = cursor.getInt(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex(language))
            var reading = cursor.getString(cursor.getColumnIndex("hiragana"))
            var word = cursor.getString(cursor.getColumnIndex("word"))
            word = word ?: ""
            reading = reading ?: ""

            var N = getLevelByKanjiId(kanji)
            // Both the cursor and the session are closed before returning from inside the loop,
            // because the closes below the loop are skipped on this path.
            return ExampleEntry(
                id,
                kanji,
                EncryptionUtils.decrypt(word),
                EncryptionUtils.decrypt(meaning),
                EncryptionUtils.decrypt(reading),
                N
            ).also { cursor.close(); closeDB() }
        }
        cursor.close()
        closeDB()

        return null
    }

    /**
     * Like the overload without parameters, but only rows linked to the given kanji are picked; it
     * returns null when that kanji has no examples.
     */
    fun getRandomRelation(kanji: Int): ExampleEntry? {
        openDB()
        if (db == null)
            return null

        var cursor =
            db!!.rawQuery(
                "SELECT * FROM relation WHERE  kanji = ? ORDER BY random() LIMIT ?",

                arrayOf(kanji.toString(), "1")
            )

        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var meaning = cursor.getString(cursor.getColumnIndex(language))
            var reading = cursor.getString(cursor.getColumnIndex("hiragana"))
            var word = cursor.getString(cursor.getColumnIndex("word"))
            word = word ?: ""
            reading = reading ?: ""

            var N = getLevelByKanjiId(kanji)
            return ExampleEntry(
                id,
                kanji,
                EncryptionUtils.decrypt(word),
                EncryptionUtils.decrypt(meaning),
                EncryptionUtils.decrypt(reading),
                N
            ).also { cursor.close(); closeDB() }
        }
        cursor.close()
        closeDB()

        return null
    }

    /**
     * Returns one random kanji whose lesson_id differs from except, or null when none exist.
     */
    fun getRandomKanji(except: Int): KanjiEntry? {
        openDB()
        if (db == null)
            return null

        // except is compared with lesson_id, so a whole lesson is excluded rather than a single
        // kanji id.
        var cursor =
            db!!.rawQuery(
                "SELECT * FROM kanji WHERE  lesson_id != ? ORDER BY random() LIMIT ?;",
                arrayOf(except.toString(), "1")
            )
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))

            meaning = meaning ?: ""

            return KanjiEntry(
                id,
                N,
                lessonId,
                EncryptionUtils.decrypt(kanji),
                EncryptionUtils.decrypt(meaning)
            ).also { cursor.close(); closeDB() }
        }
        cursor.close()
        closeDB()

        return null
    }

    /**
     * Returns up to randomItemCount random kanji from lessons other than except.
     */
    fun getRandomKanjis(except: Int, randomItemCount: Int): MutableList<KanjiEntry> {
        val results = mutableListOf<KanjiEntry>()
        openDB()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery(
                "SELECT * FROM kanji WHERE  lesson_id != ? ORDER BY random() LIMIT ?;",

                arrayOf(except.toString(), randomItemCount.toString())
            )
        // Rows with id 0 are dropped after LIMIT has been applied, so the list can be shorter than
        // randomItemCount.
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))

            results.add(
                KanjiEntry(
                    id,
                    N,
                    lessonId,
                    EncryptionUtils.decrypt(kanji),
                    EncryptionUtils.decrypt(meaning)
                )
            )
        }
        cursor.close()
        closeDB()

        return results
    }

    /**
     * Loads the JLPT questions whose ids are marked as favorites in the store that getDatabase
     * returns.
     */
    fun getFavoriteQuestion(): MutableList<JLPTTestEntry> {
        var mngr = getDatabase(context)

        // The marked ids are read before this database's session is opened, and the result decides
        // which rows the IN list selects.
        var marks = mngr.getMarkedIds(InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE)
        var markStr = marks.joinToString(",")

        val results = mutableListOf<JLPTTestEntry>()
        openDB()
        if (db == null)
            return results


        // The ids are joined with commas and written into the SQL text, because a single bound
        // argument cannot expand into a list; for example [3, 8, 15] gives "id IN (3,8,15)".
        var cursor =
            db!!.rawQuery(
                "SELECT * FROM jlpt WHERE  id IN (" + markStr + ")",
                null
            )

        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            var level = cursor.getInt(cursor.getColumnIndex("N"))
            var question = cursor.getString(cursor.getColumnIndex("question"))
            var answer = cursor.getString(cursor.getColumnIndex("answer"))
            var a = cursor.getString(cursor.getColumnIndex("a"))
            var b = cursor.getString(cursor.getColumnIndex("b"))
            var c = cursor.getString(cursor.getColumnIndex("c"))
            var d = cursor.getString(cursor.getColumnIndex("d"))
            var translateQuestion = EncryptionUtils.decrypt(cursor.getString(cursor.getColumnIndex("question_$language")))
            var translateAnswer = EncryptionUtils.decrypt(cursor.getString(cursor.getColumnIndex("answer_$language")))
            var kanjiString = cursor.getString(cursor.getColumnIndex("kanji"))
            var title = cursor.getString(cursor.getColumnIndex("title"))
            var kanjiList = mutableListOf<KanjiEntry>()

            translateQuestion = translateQuestion ?: ""
            translateAnswer = translateAnswer ?: ""

            if (kanjiString != null) {
                for (kanjiId in kanjiString.split(","))
                    getKanji(kanjiId)?.let { kanji ->
                        kanjiList.add(
                            kanji
                        )
                    }
            }

            // The page index is 0 because these questions are not taken from a numbered page, and
            // the level comes from each row's N column.
            results.add(
                JLPTTestEntry(
                    id,
                    level,
                    0,
                    EncryptionUtils.decrypt(question),
                    EncryptionUtils.decrypt(answer),
                    a,
                    b,
                    c,
                    d,
                    translateQuestion,
                    translateAnswer, title, kanjiList, favorite = false
                )
            )
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Loads favorite kanji in the same way, using the kanji mark type and an id list written into
     * the SQL text.
     */
    fun getFavoriteKanjis(): MutableList<KanjiEntry> {
        var mngr = getDatabase(context)

        val results = mutableListOf<KanjiEntry>()
        var marks = mngr.getMarkedIds(InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_FAVORITE)
        var markStr = marks.joinToString(",")

        openDB()
        if (db == null)
            return results


        // The result follows the table's row order, not the order of the marked ids.
        var cursor = db!!.rawQuery(
            "SELECT * FROM kanji WHERE id IN (" + markStr + ")",
            null
        )
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_" + language))
            var kunyomi = cursor.getString(cursor.getColumnIndex("kunyomi"))
            var onyomi = cursor.getString(cursor.getColumnIndex("onyomi"))
            meaning = meaning ?: ""

            results.add(
                KanjiEntry(
                    id,
                    N,
                    lessonId,
                    EncryptionUtils.decrypt(kanji),
                    EncryptionUtils.decrypt(meaning)
                )
            )
        }

        cursor.close()
        closeDB()
        return results
    }

    /**
     * Loads every kanji that has both a non-zero id and a non-zero lesson_id, together with its
     * decrypted search text, with duplicates of the same kanji removed.
     */
    fun getKanjis(): MutableList<KanjiEntry> {
        val results = mutableListOf<KanjiEntry>()
        openDB()
        if (db == null)
            return results

        var cursor = db!!.rawQuery("SELECT * FROM kanji", null)
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            // Kanji whose lesson_id reads as 0 are left out of this list.
            if (lessonId == 0)
                continue

            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))
            var search = cursor.getString(cursor.getColumnIndex("search"))

            meaning = meaning ?: ""

            val result = KanjiEntry(
                id,
                N,
                lessonId,
                EncryptionUtils.decrypt(kanji),
                EncryptionUtils.decrypt(meaning)
            )
            // search is not a constructor argument, so it is set on the entry after it has been
            // built.
            result.search = EncryptionUtils.decrypt(search)
            results.add(result)
        }

        cursor.close()
        closeDB()

        // walk from the end so the last row of each kanji is the one kept
        var tmpResults = results.reversed()
        var existingVal = hashSetOf<String>()
        // The kept list stays in reverse order. For example, rows A(1), B(2), A(3) are walked as
        // A(3), B(2), A(1) and return [A(3), B(2)].
        var actualResults = mutableListOf<KanjiEntry>()
        for (result in tmpResults) {
            if (existingVal.add(result.kanji))
                actualResults.add(result)
        }
        return actualResults
    }

    /**
     * Returns the radicals linked to a kanji through the kanji_radical table, one lookup in the
     * radical table per link.
     */
    fun getParts(kanjiId: Int): ArrayList<RadicalEntry> {
        val results = ArrayList<RadicalEntry>()
        openDB()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery("SELECT * FROM kanji_radical WHERE kanji = ?", arrayOf(kanjiId.toString()))
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("radical"))
            // A second cursor runs on the same handle while the outer cursor is still open. It is
            // closed after each link so the cursors do not build up.
            val radicalCursor =
                db!!.rawQuery("SELECT * FROM radical WHERE id = ?", arrayOf(id.toString()))
            while (radicalCursor.moveToNext()) {
                val name = radicalCursor.getString(radicalCursor.getColumnIndex("radical"))
                val mean = radicalCursor.getString(radicalCursor.getColumnIndex(language))
                val path = radicalCursor.getString(radicalCursor.getColumnIndex("path"))
                var reading = radicalCursor.getString(radicalCursor.getColumnIndex("reading"))

                reading = reading ?: ""

                results.add(
                    RadicalEntry(
                        id,
                        name,
                        mean ?: "",
                        reading,
                        path ?: ""
                    )
                )
            }
            // A link whose radical id has no radical row adds nothing.
            radicalCursor.close()
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Returns the kanji for a radical, ordered by level and then by id.
     */
    fun getKanjisByRadical(id: Int): ArrayList<KanjiEntry> {
        val results = ArrayList<KanjiEntry>()
        openDB()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery("SELECT * FROM kanji WHERE radical_id = ?", arrayOf(id.toString()))
        while (cursor.moveToNext()) {
            var kanjiId = cursor.getInt(cursor.getColumnIndex("id"))
            if (kanjiId == 0)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var kanji = cursor.getString(cursor.getColumnIndex("kanji"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))
            var kunyomi = cursor.getString(cursor.getColumnIndex("kunyomi"))
            var onyomi = cursor.getString(cursor.getColumnIndex("onyomi"))
            meaning = meaning ?: ""

            results.add(
                KanjiEntry(
                    kanjiId,
                    N,
                    lessonId,
                    EncryptionUtils.decrypt(kanji),
                    EncryptionUtils.decrypt(meaning)
                )
            )
        }
        cursor.close()
        closeDB()

        // Two stable sorts, id first and then 5 - n, give n in descending order with ties in
        // ascending id; for example n values 1, 5, 3 end up ordered 5, 3, 1.
        if (results.size > 1)
            results.sortBy { it.id }

        if (results.size > 1)
            results.sortBy { 5 - it.n }

        return results
    }

    /**
     * Returns the first radical row with the given id, or null. When called from getDetailOfKanji
     * it opens a nested session that leaves the outer handle open.
     */
    fun getRadicalById(radicalId: Int): RadicalEntry? {
        // The reading is not read in this lookup, so it is always an empty string here.
        var results: RadicalEntry? = null
        openDB()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery("SELECT * FROM radical WHERE id = ?", arrayOf(radicalId.toString()))
        while (cursor.moveToNext()) {
            var character = cursor.getString(cursor.getColumnIndex("radical"))
            var mean = cursor.getString(cursor.getColumnIndex(language))
            var path = cursor.getString(cursor.getColumnIndex("path"))

            mean = mean ?: ""
            path = path ?: ""
            results = RadicalEntry(
                radicalId,
                character,
                mean,
                "",
                path
            )
            break
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Returns every radical, with null meaning, reading or path replaced by empty strings.
     */
    fun getRadicals(): MutableList<RadicalEntry> {
        openDB()

        val results = mutableListOf<RadicalEntry>()
        if (db == null)
            return results

        var cursor = db!!.rawQuery("SELECT * FROM radical", null)
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var character = cursor.getString(cursor.getColumnIndex("radical"))
            var mean = cursor.getString(cursor.getColumnIndex(language))
            var reading = cursor.getString(cursor.getColumnIndex("reading"))
            var path = cursor.getString(cursor.getColumnIndex("path"))

            mean = mean ?: ""
            reading = reading ?: ""
            path = path ?: ""
            results.add(RadicalEntry(id, character, mean, reading, path))
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Same selection and ordering as getKanjisByRadical, but it neither opens nor closes the
     * handle, so radicalLessons must have it open. It returns an empty list when db is null.
     */
    fun getKanjisByRadical2(id: Int): ArrayList<KanjiEntry> {
        val results = ArrayList<KanjiEntry>()
        if (db == null)
            return results

        var cursor =
            db!!.rawQuery("SELECT * FROM kanji WHERE radical_id = ?", arrayOf(id.toString()))
        while (cursor.moveToNext()) {
            var kanjiId = cursor.getInt(cursor.getColumnIndex("id"))
            if (kanjiId == 0)
                continue

            var k = cursor.getString(cursor.getColumnIndex("kanji"))
            k = EncryptionUtils.decrypt(k)

            // The decrypted kanji text is compared against the entries already added, so the first
            // row for each character is kept and later rows are skipped.
            var exist = false
            for (i in 0 until results.size) {
                if (results[i].kanji == k) {
                    exist = true
                    break
                }
            }
            if (exist)
                continue

            var N = cursor.getInt(cursor.getColumnIndex("N"))
            var lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"))
            var meaning = cursor.getString(cursor.getColumnIndex("mean_$language"))
            var kunyomi = cursor.getString(cursor.getColumnIndex("kunyomi"))
            var onyomi = cursor.getString(cursor.getColumnIndex("onyomi"))
            meaning = meaning ?: ""

            results.add(
                KanjiEntry(
                    kanjiId,
                    N,
                    lessonId,
                    k,
                    EncryptionUtils.decrypt(meaning)
                )
            )
        }

        cursor.close()

        if (results.size > 1)
            results.sortBy { it.id }

        if (results.size > 1)
            results.sortBy { 5 - it.n }

        return results
    }

    /**
     * This lists radicals that have at least one kanji, each with its kanji list from
     * getKanjisByRadical2.
     */
    fun radicalLessons(): MutableList<RadicalEntry> {
        // One session covers the whole loop, because getKanjisByRadical2 relies on this handle
        // being open.
        openDB()

        val results = mutableListOf<RadicalEntry>()
        if (db == null)
            return results

        var cursor = db!!.rawQuery("SELECT * FROM radical", null)
        while (cursor.moveToNext()) {
            var id = cursor.getInt(cursor.getColumnIndex("id"))
            var character = cursor.getString(cursor.getColumnIndex("radical"))
            var mean = cursor.getString(cursor.getColumnIndex(language))
            var reading = cursor.getString(cursor.getColumnIndex("reading"))
            var path = cursor.getString(cursor.getColumnIndex("path"))
            // The variants column is passed through as stored, without a null fallback or
            // decryption.
            var alts = cursor.getString(cursor.getColumnIndex("variants"))

            mean = mean ?: ""

            reading = reading ?: ""
            path = path ?: ""

            // A radical with no kanji is left out of the result.
            var kanjis = getKanjisByRadical2(id)
            if (kanjis.isEmpty())
                continue
            results.add(
                RadicalEntry(
                    id,
                    character,
                    alts,
                    mean,
                    reading,
                    path,
                    kanjis
                )
            )
        }
        cursor.close()
        closeDB()
        return results
    }

    /**
     * Returns the detail fields of one kanji, or null when no row has the id.
     */
    fun getDetailOfKanji(id: Int): KanjiEntry.Detail? {
        openDB()
        if (db == null)
            return null

        var cursor =
            db!!.rawQuery("SELECT * FROM kanji WHERE id = ?", arrayOf(id.toString()))
        // moveToFirst is true on every test when a row exists, but the body always returns, so the
        // loop acts as a single check.
        while (cursor.moveToFirst()) {
            var kunyomi = cursor.getString(cursor.getColumnIndex("kunyomi"))
            var onyomi = cursor.getString(cursor.getColumnIndex("onyomi"))
            var path = cursor.getString(cursor.getColumnIndex("path"))
            // The explanation text is passed to Detail as stored; the other text fields are
            // decrypted.
            var meanings = cursor.getString(cursor.getColumnIndex("explanation_$language"))
            var radicalId = cursor.getInt(cursor.getColumnIndex("radical_id"))
            var parts = cursor.getString(cursor.getColumnIndex("parts"))
            var image = cursor.getString(cursor.getColumnIndex("explanation_image"))

            kunyomi = kunyomi ?: ""
            onyomi = onyomi ?: ""
            path = path ?: ""
            meanings = meanings ?: ""
            parts = parts ?: ""
            image = image ?: ""

            // getRadicalById runs a nested session here; the counter goes from 2 back to 1, so the
            // handle stays open until the closeDB in also.
            return KanjiEntry.Detail(
                EncryptionUtils.decrypt(kunyomi),
                EncryptionUtils.decrypt(onyomi),
                EncryptionUtils.decrypt(path),
                getRadicalById(radicalId),
                EncryptionUtils.decrypt(parts),
                meanings,
                EncryptionUtils.decrypt(image)
            ).also { cursor.close(); closeDB() }
        }
        cursor.close()
        closeDB()
        return null
    }
}
