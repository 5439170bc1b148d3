/*
 * Shows the kanjis of one lesson as flash cards in a picker fed by FlashCardAdapter. A toolbar
 * button toggles the meanings, sending the new state to the adapter. The lesson arrives as the
 * serializable "lesson" extra, and init must run before setup because the toolbar title and the
 * adapter both read it. The overrides turn on the banner, popup ads and suggestions in the base
 * activity.
 */
package com.cylerix.kanji.activity.practice

import android.os.Bundle
import android.view.MenuItem
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.FlashCardAdapter
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.utils.ActivityUtils
import kotlinx.android.synthetic.main.activity_flashcard.*

class FlashCardActivity : AbsActivity() {


    // This is assigned in init; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var lesson: LessonEntry

    var adapter: FlashCardAdapter? = null

    // It starts true, matching the initial ic_show icon and the adapter showing meanings.
    private var isShowMean: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashcard)
        setupBannerAds()
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "FCard")
    }

    private fun setupToolbar() {
        // The built-in title is blanked so that only tvTitle shows the lesson title.
        toolbar.title = ""
        tvTitle.text = lesson.title
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Up navigation hides the keyboard and finishes, then still passes the item to super.
        if (item.itemId == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // The cast throws if the extra is missing or is not a LessonEntry.
        lesson = intent.getSerializableExtra("lesson") as LessonEntry
    }

    private fun setup() {
        setupToolbar()

        adapter = FlashCardAdapter(this, lesson.kanjis)

        picker.adapter = adapter
        picker.scrollToPosition(0)

        ivVisible.setOnClickListener {
            // Each tap flips the flag, swaps the icon and passes the new state to the adapter.
            isShowMean = !isShowMean
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "FCard -> Hide/Show")
            ivVisible.setImageResource(if (isShowMean) R.drawable.ic_show else R.drawable.ic_show_disable)
            adapter?.setShow(isShowMean)
        }

    }

    // Supplies the layout's adView to the base class's ad handling.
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
