/*
 * Shows the kanjis of one lesson in a three-column grid through KanjiAdapter. The toolbar shows
 * the lesson title, and Up closes the screen after hiding the keyboard. The lesson comes from the
 * serializable "lesson" extra read in init, which must run before setup. The overrides enable the
 * banner, popup ads and suggestions in the base activity.
 */
package com.cylerix.kanji.activity.practice

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.KanjiAdapter
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_kanji_list.*

class KanjiListActivity : AbsActivity() {

    private lateinit var lesson: LessonEntry

    private var adapter: KanjiAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kanji_list)
        setupBannerAds()
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "List")
    }

    private fun setupToolbar() {
        toolbar.title = ""
        tvTitle.text = lesson.title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Up hides the keyboard and finishes, then still defers to super.
        if (item.itemId == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // This throws if the extra is absent or is not a LessonEntry, because the cast is to a
        // non-null type.
        lesson = intent.getSerializableExtra("lesson") as LessonEntry
    }

    private fun setup() {
        setupToolbar()

        // Three columns per row; for example, 10 kanjis fill 4 rows, with a single item in the
        // last row.
        rcv.layoutManager = GridLayoutManager(this, 3)
        // The cast checks only that the list is an ArrayList; any other List implementation throws
        // ClassCastException here.
        adapter = KanjiAdapter(this, lesson.kanjis as ArrayList<KanjiEntry>, null)

        rcv.adapter = adapter
    }

    override fun getAdView(): AdView? {
        return adView
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return true
    }
}
