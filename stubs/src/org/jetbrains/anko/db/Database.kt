// A small stand-in for the outside library Anko (anko-sqlite), written for this app: a helper
// holding one open database, and table, insert, select and update calls on Android's SQLite.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * In this stub, use leaves the database open and never closes it; Anko's helper counts open uses
 * and closes the database when the last one ends.
 */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(ctx, name, factory, version) {
    /** Runs f on the one open database, one caller at a time. */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T = writableDatabase.f()
}

class SqlType(private val sql: String) {
    operator fun plus(other: SqlType) = SqlType("$sql ${other.sql}")
    override fun toString() = sql
}

val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlType("PRIMARY KEY")
val AUTOINCREMENT = SqlType("AUTOINCREMENT")
val UNIQUE = SqlType("UNIQUE")

fun SQLiteDatabase.createTable(name: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) =
        execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}\"$name\" (" +
                columns.joinToString { "\"${it.first}\" ${it.second}" } + ")")

private fun contentValues(pairs: Array<out Pair<String, Any?>>) = ContentValues().apply {
    // Types not listed here are stored as their toString text, while Anko rejects an unsupported
    // type with an exception.
    for ((k, v) in pairs) when (v) {
        null -> putNull(k)
        is Int -> put(k, v)
        is Long -> put(k, v)
        is Double -> put(k, v)
        is Float -> put(k, v)
        is Boolean -> put(k, v)
        is ByteArray -> put(k, v)
        else -> put(k, v.toString())
    }
}

fun SQLiteDatabase.insert(table: String, vararg values: Pair<String, Any?>): Long = insert(table, null, contentValues(values))

/** Where clause with {name} placeholders: each becomes a '?' bound to the value of that name. */
abstract class WhereArgs<B : WhereArgs<B>> {
    protected var where: String? = null
    protected var args: Array<String>? = null

    @Suppress("UNCHECKED_CAST")
    fun whereArgs(select: String, vararg args: Pair<String, Any>): B {
        // Anko writes each value into the clause itself, quoting strings, rather than binding it
        // as a '?' argument.
        val named = args.toMap()
        val bound = ArrayList<String>()
        where = Regex("\\{(\\w+)\\}").replace(select) {
            bound.add((named[it.groupValues[1]] ?: error("no value for ${it.value}")).toString()); "?"
        }
        this.args = bound.toTypedArray()
        return this as B
    }
}

class SelectQueryBuilder(private val db: SQLiteDatabase, private val table: String) : WhereArgs<SelectQueryBuilder>() {
    fun <T> exec(f: Cursor.() -> T): T = db.query(table, null, where, args, null, null, null).use { it.f() }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val table: String, private val values: ContentValues) :
        WhereArgs<UpdateQueryBuilder>() {
    fun exec(): Int = db.update(table, values, where, args)
}

fun SQLiteDatabase.select(table: String) = SelectQueryBuilder(this, table)

fun SQLiteDatabase.update(table: String, vararg values: Pair<String, Any?>) = UpdateQueryBuilder(this, table, contentValues(values))
