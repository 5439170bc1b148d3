/*
 * Holds one kanji record whose meanings are separated by ";" and whose Detail is loaded from
 * DefaultDatabase on first use, with onyomi readings separated by "/". Detail and examples are
 * @Transient and lateinit, so they are not serialized and start uninitialized after
 * deserialization; every reader here checks isInitialized before loading. getExamples throws until
 * setExamples has run, which isExampleInitialized lets callers check. The remaining helpers pick
 * one random meaning or reading, or test whether a chosen string equals one of them.
 */
package com.cylerix.kanji.entry

import android.content.Context
import android.text.TextUtils
import com.cylerix.jporolibs.util.RandomUtils
import com.cylerix.kanji.database.DefaultDatabase
import java.io.Serializable
import kotlin.jvm.Transient
import org.jetbrains.anko.doAsync

class KanjiEntry(
        val id: Int,
        val n: Int,
        val lesson: Int,
        val kanji: String,
        val mean: String
) : Serializable {

    @Transient
    lateinit var detail: Detail

    @Transient
    private lateinit var examples: List<ExampleEntry>

    fun setExamples(examples: List<ExampleEntry>) {
        this.examples = examples
    }

    fun getExamples() = examples

    var isFavouriteAdded: Boolean = false
    var isRemembered: Boolean = false
    lateinit var search: String

    val isExampleInitialized get() = ::examples.isInitialized

    /**
     * Runs on Anko's background executor, so the database query stays off the caller's thread, and
     * the callback is also invoked on that background thread.
     */
    fun getDetail(context: Context, callback: (Detail) -> Unit) {
        context.doAsync {
            if (!::detail.isInitialized) {
                detail = DefaultDatabase(context).getDetailOfKanji(id)!!
            }
            callback(detail)
        }
    }

    val singleMean: String get() {
        val means = mean.split(";")
        // Splitting "water; river" gives two pieces, and the one chosen is trimmed to "water" or
        // "river"; an empty mean yields one empty piece, so the result is "".
        return means[RandomUtils.randInt(0, means.size - 1)].trim()
    }

    fun getSingleOnyomi(db: DefaultDatabase): String {
        if (!::detail.isInitialized) {
            detail = db.getDetailOfKanji(id)!!
        }

        // An empty onyomi returns "" before splitting.
        if (TextUtils.isEmpty(detail.onyomi)) return ""
        val onys = detail.onyomi.split("/")
        return onys[RandomUtils.randInt(0, onys.size - 1)].trim()
    }

    /**
     * Both sides are trimmed before comparing, so mean "big; large" matches chooser " large".
     */
    fun isHasMean(chooser: String): Boolean {
        if (TextUtils.isEmpty(mean)) return false
        if (TextUtils.isEmpty(chooser)) return false
        mean.split(";").forEach {
            if (it.trim() == chooser.trim()) return true
        }
        return false
    }

    fun isHasOny(db: DefaultDatabase, chooser: String): Boolean {
        // Unlike getDetail, this loads the detail synchronously on the caller's thread with the
        // given db.
        if (!::detail.isInitialized) {
            detail = db.getDetailOfKanji(id)!!
        }

        if (TextUtils.isEmpty(detail.onyomi)) return false
        if (TextUtils.isEmpty(chooser)) return false
        detail.onyomi.split("/").forEach {
            if (it.trim() == chooser.trim()) return true
        }
        return false
    }

    data class Detail(
            val kunyomi: String,
            val onyomi: String,
            val path: String,
            val radical: RadicalEntry?,
            val parts: String,
            val explanation: String,
            val image: String
    )

}
