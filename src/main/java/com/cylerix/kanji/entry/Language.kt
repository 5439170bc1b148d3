/*
 * Lists the selectable languages, each with a code, a string resource id for its display name, a
 * drawable resource id for its icon, and a data string. In every entry shown, code and data hold
 * the same value. Declaration order fixes each entry's ordinal and the order of values().
 */
package com.cylerix.kanji.entry

import com.cylerix.kanji.R

/**
 * language and icon are Android resource ids resolved from R, not text or image data, so they must
 * be looked up through a Context's resources.
 */
enum class Language(val code: String, val language: Int, val icon: Int, val data: String) {
    English(code = "en", language = R.string.language_en, icon = R.drawable.ic_en, data = "en"),
    Spanish(code = "es", language = R.string.language_es, icon = R.drawable.ic_es, data = "es"),
    Russian(code = "ru", language = R.string.language_ru, icon = R.drawable.ic_ru, data = "ru"),
    Portuguese(code = "pt", language = R.string.language_pt, icon = R.drawable.ic_pt, data = "pt"),
    French(code = "fr", language = R.string.language_fr, icon = R.drawable.ic_fr, data = "fr"),
    German(code = "de", language = R.string.language_de, icon = R.drawable.ic_de, data = "de"),
    Italian(code = "it", language = R.string.language_it, icon = R.drawable.ic_it, data = "it"),
    Polish(code = "pl", language = R.string.language_pl, icon = R.drawable.ic_pl, data = "pl"),
    Croatian(code = "hr", language = R.string.language_hr, icon = R.drawable.ic_hr, data = "hr"),
    Dutch(code = "nl", language = R.string.language_nl, icon = R.drawable.ic_nl, data = "nl"),
    Greek(code = "el", language = R.string.language_el, icon = R.drawable.ic_el, data = "el"),
    Hungarian(code = "hu", language = R.string.language_hu, icon = R.drawable.ic_hu, data = "hu"),
    Swedish(code = "sv", language = R.string.language_sv, icon = R.drawable.ic_sv, data = "sv"),
    Czech(code = "cs", language = R.string.language_cs, icon = R.drawable.ic_cs, data = "cs"),
    Romanian(code = "ro", language = R.string.language_ro, icon = R.drawable.ic_ro, data = "ro"),
    Bulgarian(code = "bg", language = R.string.language_bg, icon = R.drawable.ic_bg, data = "bg"),
    Danish(code = "da", language = R.string.language_da, icon = R.drawable.ic_da, data = "da"),
    Turkish(code = "tr", language = R.string.language_tr, icon = R.drawable.ic_tr, data = "tr"),
    Finnish(code = "fi", language = R.string.language_fi, icon = R.drawable.ic_fi, data = "fi"),
    Slovenian(code = "sl", language = R.string.language_sl, icon = R.drawable.ic_sl, data = "sl"),
    /**
     * The resource names use zh_CH and zh_cn while code and data stay "zh", so these entries
     * cannot be built from the code string alone.
     */
    Chinese(code = "zh", language = R.string.language_zh_CH, icon = R.drawable.ic_zh_cn, data = "zh"),
    Korean(code = "ko", language = R.string.language_ko, icon = R.drawable.ic_ko, data = "ko"),
    Hindi(code = "hi", language = R.string.language_hi, icon = R.drawable.ic_hi, data = "hi"),
    Arabic(code = "ar", language = R.string.language_ar, icon = R.drawable.ic_ar, data = "ar"),
    /**
     * Code and data are "in" while the icon resource is named ic_id, another case where resource
     * names differ from the code.
     */
    Indonesian(code = "in", language = R.string.language_in, icon = R.drawable.ic_id, data = "in"),
    Malay(code = "ms", language = R.string.language_ms, icon = R.drawable.ic_ms, data = "ms"),
    Thai(code = "th", language = R.string.language_th, icon = R.drawable.ic_th, data = "th"),
    Vietnamese(code = "vi", language = R.string.language_vi, icon = R.drawable.ic_vi, data = "vi"),
    /**
     * The last entry, so it is the final element of values(); its code and data are "tl".
     */
    Philippines(code = "tl", language = R.string.language_tl, icon = R.drawable.ic_tl, data = "tl")
}
