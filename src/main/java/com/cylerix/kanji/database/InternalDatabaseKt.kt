@file:JvmName("InternalDatabaseKt")

package com.cylerix.kanji.database

import android.content.Context

/**
 * Always goes through the shared singleton, so every caller gets the same helper.
 */
fun Context.getDatabase() : InternalDatabase {
    return InternalDatabase.getInstance(applicationContext)
}
