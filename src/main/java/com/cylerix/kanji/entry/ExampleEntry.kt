/*
 * Holds a serializable example word whose mean field packs several meanings separated by ";". Both
 * methods split that field and trim each part before using it.
 */
package com.cylerix.kanji.entry

import android.text.TextUtils
import com.cylerix.jporolibs.util.RandomUtils
import java.io.Serializable

class ExampleEntry(val id: Int,
                   val kanji: Int,
                   val word: String,
                   val mean: String,
                   val hiragana: String,
                   val level: Int) : Serializable {

    fun getSingleMean(): String {
        val listMeans = mean.split(";")
        // For example, a mean of "eat; drink" splits into "eat" and " drink", and whichever is
        // picked is trimmed.
        return listMeans[RandomUtils.randInt(0, listMeans.size - 1)].trim()
    }

    fun isHasMean(chooser: String): Boolean {
        // An empty mean or chooser never matches.
        if (TextUtils.isEmpty(mean) || TextUtils.isEmpty(chooser)) return false
        for (ml in mean.split(";")) {
            if (ml.trim() == chooser.trim()) {
                return true
            }
        }
        return false
    }
}
