/*
 * Holds one suggested app, with fields filled by Gson from the named JSON keys. It keeps per-app
 * state in preferences under keys built from the id. A show counter lowers the app's effective
 * weight each time it is suggested, and a "never" flag removes it from selection.
 */
package com.cylerix.jporolibs.entry

import android.content.Context
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.cylerix.jporolibs.util.PrefUtil
import java.io.Serializable

class ApplicationEntry : Serializable {
    @SerializedName("app") lateinit var id: String

    @SerializedName("name") lateinit var name: String

    @SerializedName("description") lateinit var description: String

    @SerializedName("banner") lateinit var banner: String

    @SerializedName("priority") var priority: Int = 0

    /**
     * The effective weight is priority divided by one plus the times shown, then rounded. For
     * example, priority 10 shown 3 times gives round(10 / 4) = round(2.5) = 3.
     */
    fun getPriority(context: Context) = Math.round(priority
            .toFloat() / (1 + PrefUtil.getInt(context, "_show_time_" + id)))

    fun getSuggestCount(context: Context) = PrefUtil.getInt(context, "_show_time_" + id)

    fun showSuggest(context: Context) = PrefUtil.save(context, "_show_time_" + id, PrefUtil.getInt(context, "_show_time_" + id) + 1)

    fun neverApp(context: Context) {
        if (TextUtils.isEmpty(id)) {
            return
        }

        PrefUtil.save(context, "_never_" + id, true)
    }

    /**
     * An empty id counts as "never", so such entries can't be picked even though nothing is saved
     * for them.
     */
    fun isNeverApp(context: Context) = if (TextUtils.isEmpty(id)) {
        true
    } else PrefUtil.getBoolean(context, "_never_" + id)
}
