/*
 * Shows one lesson, passed in as the serializable "lesson" extra: its title in the toolbar and its
 * kanji in a six-column grid. Six tiles each open a practice screen and forward the same lesson to
 * it. onCreate calls init before setup because setup and setupToolbar read lesson. onResume
 * refreshes the grid each time the screen comes back. Every creation sends a "Lesson" app-action
 * event through AbsApp.
 */
package com.cylerix.kanji.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.activity.practice.DrawingPracticeActivity
import com.cylerix.kanji.activity.practice.FlashCardActivity
import com.cylerix.kanji.activity.practice.KanjiListActivity
import com.cylerix.kanji.activity.practice.MissionActivity
import com.cylerix.kanji.activity.practice.MissionActivity2
import com.cylerix.kanji.activity.practice.PracticeTestActivity
import com.cylerix.kanji.adapter.KanjiCharacterAdapter
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_lesson_detail.*

class LessonDetailActivity : AbsActivity(), View.OnClickListener {
    // Answers true to the base class's popup-ads and suggestion queries.
    override fun isPopupAds() = true
    override fun isSuggest() = true
    // Set in init from the intent; setup depends on it being set first.
    private lateinit var lesson: LessonEntry
    internal lateinit var adapter: KanjiCharacterAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_detail)
        setupBannerAds()

        init()

        setup()

        (applicationContext as AbsApp)
                .sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION,
                        AbsFirebaseDefs.KEY.APP_ACTION, "Lesson")
    }

    private fun setupToolbar() {
        toolbar.title = ""
        tvTitle.text = lesson.title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // The caller must put a LessonEntry under "lesson". A missing extra is null, and the cast
        // to the non-null type then throws.
        lesson = intent.getSerializableExtra("lesson") as LessonEntry
    }

    private fun setup() {
        setupToolbar()

        ln_list.setOnClickListener(this)
        ln_flashcard.setOnClickListener(this)
        ln_mission_1.setOnClickListener(this)
        ln_mission_2.setOnClickListener(this)
        ln_test.setOnClickListener(this)
        ln_draw.setOnClickListener(this)

        // The grid shows six kanji per row.
        rcv.layoutManager = GridLayoutManager(this, 6)
        adapter = KanjiCharacterAdapter(this, lesson.kanjis)
        rcv.adapter = adapter
    }

    public override fun onResume() {
        super.onResume()
        // Redraws the cells whenever the screen resumes, for example after returning from a
        // practice screen. The isInitialized check keeps this from throwing if setup never
        // assigned the adapter.
        if (this::adapter.isInitialized)
            adapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        // Every branch assigns a value; any unlisted id falls back to the list screen.
        val intent: Intent?
        when (v.id) {
            R.id.ln_list -> intent = Intent(this, KanjiListActivity::class.java)
            R.id.ln_flashcard -> intent = Intent(this, FlashCardActivity::class.java)
            R.id.ln_mission_1 -> intent = Intent(this, MissionActivity::class.java)
            R.id.ln_mission_2 -> intent = Intent(this, MissionActivity2::class.java)
            R.id.ln_test -> intent = Intent(this, PracticeTestActivity::class.java)
            R.id.ln_draw -> intent = Intent(this, DrawingPracticeActivity::class.java)
            else -> intent = Intent(this, KanjiListActivity::class.java)
        }

        // Every target gets the lesson under the same key that init reads.
        intent.putExtra("lesson", lesson)
        startActivity(intent)
    }

    // Hands the layout's banner view to the base class.
    override fun getAdView(): AdView? {
        return adView
    }
}
