/*
 * Stores and reads two local SQLite tables through one shared helper. Practice keeps a percent for
 * each level and index pair, and Mark keeps a 0 or 1 value for each item id, item type and mark
 * type, plus an extra data number. Every query and write runs inside use, which opens the managed
 * database for that block. The write methods first look up the matching row's id, then insert a
 * new row only when none is found. The Context extensions and the plain function all reach the
 * same instance, built from the application context.
 */
@file:JvmName("InternalDatabaseKt")

package com.cylerix.kanji.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cylerix.kanji.config.AppConfigs
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class InternalDatabase(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "InternalDatabase_v3", null, AppConfigs.INTERNAL_DATABASE_VERSION) {

    /**
     * These codes are what gets stored in Mark's itemType and markType columns, so a lookup
     * matches only rows written with the same pair.
     */
    companion object {
        const val MARK_ITEM_TYPE_QUESTION = 1
        const val MARK_ITEM_TYPE_KANJI = 2
        const val MARK_TYPE_FAVORITE = 1
        const val MARK_TYPE_REMEMBERED = 2

        private var instance: InternalDatabase? = null

        /**
         * Synchronized so that two threads calling this first at the same moment still build only
         * one helper.
         */
        @Synchronized
        fun getInstance(ctx: Context): InternalDatabase {
            if (instance == null) {
                instance = InternalDatabase(ctx.applicationContext)
            }
            return instance!!
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Passing true makes the create skip a table that already exists.
        db.createTable("Practice", true, "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
                "level" to INTEGER,
                "ind" to INTEGER,
                "percent" to INTEGER)

        // value holds 1 for checked and 0 for unchecked. data is a free number that count filters
        // on.
        db.createTable("Mark", true, "id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
                "itemId" to INTEGER,
                "itemType" to INTEGER,
                "markType" to INTEGER,
                "value" to INTEGER,
                "data" to INTEGER)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * Reads only the first matching row. With no row it returns false, the same answer as a row
     * holding 0.
     */
    fun isMarked(itemId: Int, itemType: Int, markType: Int): Boolean {
        return use {
            select("Mark")
                    .whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})",
                            "itemId" to itemId, "itemType" to itemType, "markType" to markType)
                    .exec {
                        if (count == 0) false
                        else {
                            moveToFirst()
                            val value = getInt(getColumnIndex("value"))
                            value == 1
                        }
                    }
        }
    }

    fun mark(itemId: Int, itemType: Int, markType: Int, check: Boolean, data: Int = 0) {
        use {
            val id = select("Mark")
                    .whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})",
                            "itemId" to itemId, "itemType" to itemType, "markType" to markType)
                    .exec {
                        // A count of 0 doubles as the not-found id. This works because
                        // AUTOINCREMENT ids start at 1.
                        if (count == 0) count
                        else {
                            moveToFirst()
                            getInt(getColumnIndex("id"))
                        }
                    }

            // For example, mark(5, MARK_ITEM_TYPE_KANJI, MARK_TYPE_FAVORITE, true) inserts a row
            // with value 1. A later call with false finds that row and sets value to 0. The update
            // leaves data as first inserted.
            if (id == 0) {
                insert("Mark", "itemId" to itemId, "itemType" to itemType, "markType" to markType,
                        "value" to if (check) 1 else 0, "data" to data)
            } else {
                update("Mark", "value" to if (check) 1 else 0)
                        .whereArgs("(id == {id})", "id" to id)
                        .exec()
            }
        }
    }

    /**
     * Returns the itemId of every matching row whose value is 1, as strings. The list is empty
     * when nothing is marked.
     */
    fun getMarkedIds(itemType: Int, markType: Int): List<String> {
        val result = arrayListOf<String>()
        use {
            select("Mark")
                    .whereArgs("(itemType == {itemType}) and  (markType == {markType}) and (value == {value})",
                                "itemType" to itemType, "markType" to markType, "value" to 1)
                    .exec {
                        // The cursor starts before the first row, so moveToNext visits every row,
                        // starting with the first.
                        while (moveToNext()) {
                            val id = getInt(getColumnIndex("itemId")).toString()
                            result.add(id)
                        }
                    }
        }
        return result
    }

    /**
     * With check false this counts only rows that were explicitly unchecked. Items that were never
     * marked have no row, so they are not counted.
     */
    fun count(data: Int, itemType: Int, markType: Int, check: Boolean) : Int {
        return use {
            select("Mark")
                    .whereArgs("(data == {data}) and (itemType = {itemType}) and  (markType = {markType}) and (value == {value})",
                            "itemType" to itemType, "markType" to markType, "data" to data, "value" to if (check) 1 else 0)
                    .exec {
                        count
                    }
        }
    }

    fun getPercent(level: Int, index: Int): Int {
        return use {
            select("Practice")
                    .whereArgs("(level == {level}) and (ind == {ind})",
                            "level" to level,
                            "ind" to index)
                    .exec {
                        // Returns 0 both when no row exists and when the stored percent is 0.
                        if (count == 0) count
                        else {
                            moveToFirst()
                            getInt(getColumnIndex("percent"))
                        }
                    }
        }
    }

    fun updatePercent(level: Int, index: Int, percent: Int) {
        use {
            val id = select("Practice")
                    .whereArgs("(level == {level}) and (ind == {ind})",
                            "level" to level,
                            "ind" to index)
                    .exec {
                        if (count == 0) count
                        else {
                            moveToFirst()
                            getInt(getColumnIndex("id"))
                        }
                    }

            // Same lookup-then-insert-or-update pattern as mark, so each level and index pair
            // keeps its first row. Only percent changes on later calls.
            if (id == 0) {
                insert("Practice", "level" to level,
                        "ind" to index,
                        "percent" to percent)
            } else {
                update("Practice", Pair("percent", percent))
                        .whereArgs("(id == {id})", "id" to id)
                        .exec()
            }
        }
    }

}

/**
 * Always hands over the application context, even when called on an activity.
 */
fun Context.getDatabase() : InternalDatabase {
    return InternalDatabase.getInstance(applicationContext)
}

// The other two call forms of the same singleton; each needs its own JVM name.
@JvmName("getDatabaseOf")
fun getDatabase(context: Context) = context.getDatabase()

val Context.database: InternalDatabase
    /**
     * Gives Java callers the getter name database instead of the default getDatabase.
     */
    @JvmName("database") get() = getDatabase()
