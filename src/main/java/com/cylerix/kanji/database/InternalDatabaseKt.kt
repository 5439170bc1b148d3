@file:JvmName("InternalDatabaseKt")

package com.cylerix.kanji.database

import android.content.Context

/**
 * Always goes through the shared singleton, so every caller gets the same helper.
 */
fun Context.getDatabase() : InternalDatabase {
    return InternalDatabase.getInstance(applicationContext)
}

// The other two call forms of the same singleton; each needs its own JVM name.
@JvmName("getDatabaseOf")
fun getDatabase(context: Context) = context.getDatabase()

val Context.database: InternalDatabase
    @JvmName("database") get() = getDatabase()
