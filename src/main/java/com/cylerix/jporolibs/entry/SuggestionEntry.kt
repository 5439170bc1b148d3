/*
 * Picks one app to suggest from the parsed list by a weighted random draw over the eligible
 * entries. An entry is eligible when it has an id, is not the running app, is not installed and is
 * not marked "never". The same filter runs in the summing pass and in the drawing pass, so the
 * total matches the weights drawn against.
 */
package com.cylerix.jporolibs.entry

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.cylerix.jporolibs.util.DeviceUtils
import com.cylerix.jporolibs.util.RandomUtils
import java.io.Serializable
import java.util.Collections

class SuggestionEntry : Serializable {
    @SerializedName("information") var app: ApplicationEntry? = null

    @SerializedName("suggestion") var appSuggestions: List<ApplicationEntry>? = null

    fun getSuggestApp(context: Context): ApplicationEntry? {
        // The first pass sums the effective weights of eligible entries only.
        var totalPriority = 0
        for (application in appSuggestions!!) {
            if (TextUtils.isEmpty(application.id)
                    || application.id == context.packageName
                    || DeviceUtils.isPackageInstalled(context, application.id)
                    || application.isNeverApp(context)) {
                continue
            }

            totalPriority += application.getPriority(context)
        }

        // A zero total means no eligible entry has positive weight. Returning here keeps the draw
        // loop from spinning forever and from calling randInt(1, 0).
        if (totalPriority == 0) {
            return null
        }

        // The shuffle reorders the parsed list in place.
        Collections.shuffle(appSuggestions!!)

        var result: ApplicationEntry? = null

        // Weighted random pick among eligible suggestions, repeated until one is chosen
        while (result == null) {
            for (application in appSuggestions!!) {
                if (TextUtils.isEmpty(application.id)
                        || application.id == context.packageName
                        || DeviceUtils.isPackageInstalled(context, application.id)
                        || application.isNeverApp(context)) {
                    continue
                }

                // Each candidate draws its own number, so it hits with chance weight/total. With
                // weights 2 and 6 (total 8), the first hits with 2/8 and the second with 6/8.
                // Within one pass, a later hit replaces an earlier one.
                val randSeed = RandomUtils.randInt(1, totalPriority)

                if (randSeed <= application.getPriority(context)) {
                    result = application
                }
            }
        }

        return result
    }
}
