/*
 * Lists every Language value and, when the user picks one through the adapter's callback, stores
 * the choice with LanguageController. It then asks SuggestionController for suggestions using the
 * code of the stored language and restarts at MainActivity in a new task. A statistics event is
 * sent each time the screen is created.
 */
package com.cylerix.kanji.activity.frame

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.MainActivity
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.LanguageAdapter
import com.cylerix.kanji.controller.LanguageController
import com.cylerix.kanji.entry.Language
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : AbsActivity(), LanguageAdapter.LanguageHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "LANGUAGE")
        setContentView(R.layout.activity_language)
        init()
        setup()
    }

    private fun setup() {
        rcv.layoutManager = LinearLayoutManager(this)

        val list = ArrayList<Language>()
        // The rows follow the declaration order of the Language enum, copied into a mutable
        // ArrayList for the adapter.
        list.addAll(Language.values())

        rcv.adapter = LanguageAdapter(list, this)
    }

    private fun init() {

    }

    override fun selected(language: Language) {
        LanguageController.selected(this, language)
        // This runs after selected(), so get() reads back the language that was just saved and its
        // code matches the user's pick.
        SuggestionController.getSuggest(this, LanguageController.get(this).code)
        goHome()
    }

    private fun goHome() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing back from
        // MainActivity cannot return to this picker.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
