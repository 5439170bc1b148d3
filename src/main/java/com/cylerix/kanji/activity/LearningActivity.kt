/*
 * Shows the user's favorite kanji in a list. They are loaded from DefaultDatabase on a background
 * thread while a shimmer placeholder is shown, then handed to a KanjiLearningAdapter on the UI
 * thread. setup also builds a floating action menu of seven tinted, labeled items, fills a spinner
 * with repeat-count choices, and makes a header tap toggle an expandable section. kanjis is
 * assigned only by the background task and read by showList, so showList must run after that
 * assignment. The activity answers true to the base class's popup-ads query and hands its banner
 * view over through getAdView.
 */
package com.cylerix.kanji.activity

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.WindowManager
import com.google.android.gms.ads.AdView
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.KanjiLearningAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.utils.ActivityUtils
import com.cylerix.kanji.widget.TextViewCustomFont
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionButton
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionHelper
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList
import kotlinx.android.synthetic.main.activity_learning.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LearningActivity : AbsActivity() {
    /**
     * Answers true to the popup-ads query that AbsActivity declares.
     */
    override fun isPopupAds() = true

    /**
     * Assigned inside the doAsync block in setup. Reading it before then throws
     * UninitializedPropertyAccessException, which is why showList is only called from the uiThread
     * callback that follows the assignment.
     */
    internal lateinit var kanjis: List<KanjiEntry>
    private lateinit var adapter: KanjiLearningAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard from opening when the screen appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Must come before setupBannerAds and setup, because the synthetic accessors they use
        // (adView, toolbar, rcv, spinner) resolve against this layout.
        setContentView(R.layout.activity_learning)
        setupBannerAds()

        init()
        setup()
    }

    private fun init() {

    }

    private fun setup() {
        setupToolbar()

        // The placeholder stays visible until showList hides it once the data has arrived.
        shimmerRecyclerView.showShimmerAdapter()

        // The database query runs off the main thread. uiThread posts showList back to the main
        // thread, because views may only be changed there.
        doAsync {
            val database = DefaultDatabase(this@LearningActivity)
            kanjis = database.getFavoriteKanjis()
            uiThread {
                showList()
            }
        }


        // The seven items are built in display order: List, Draw, Flashcard, Practice, Mission 1,
        // Mission 2, Add. All share the same tint and icon colors, and each sets its wrapper to 0.
        val list = ArrayList<RFACLabelItem<Int>>()
        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_list))
                .setDrawable(getDrawableTint(R.drawable.ic_list))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_draw))
                .setDrawable(getDrawableTint(R.drawable.ic_draw))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_flashcard))
                .setDrawable(getDrawableTint(R.drawable.ic_flashcard))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_practice))
                .setDrawable(getDrawableTint(R.drawable.ic_practise))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_mission_1))
                .setDrawable(getDrawableTint(R.drawable.ic_changellenge_1))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_mission_2))
                .setDrawable(getDrawableTint(R.drawable.ic_changellenge))
                .setLabelColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        // Only this last item uses md_blue_900 for its label; the other six use colorPrimary.
        list.add(RFACLabelItem<Int>()
                .setLabel(getString(R.string.text_add))
                .setDrawable(getDrawableTint(R.drawable.ic_kanji))
                .setLabelColor(ContextCompat.getColor(this, R.color.md_blue_900))
                .setIconNormalColor(ContextCompat.getColor(this, R.color.md_white_1000))
                .setIconPressedColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setWrapper(0)
        )

        val contentList = RapidFloatingActionContentLabelList(this)
        // The cast widens the Int-typed items to the Any type that setItems takes. Generics are
        // erased at runtime, so the cast performs no check.
        contentList.setItems(list as List<RFACLabelItem<Any>>)
                .setIconShadowRadius(5)
                .setIconShadowColor(Color.GRAY)
                .setIconShadowDy(5)


        // build() links the layout, the button and the label list so that pressing the button
        // expands the menu.
        RapidFloatingActionHelper(
                this,
                findViewById<RapidFloatingActionLayout>(R.id.rfaLayout),
                findViewById<RapidFloatingActionButton>(R.id.rfaBtn),
                contentList
        ).build()


        // Five fixed labels; the first one means disabled.
        spinner.setItems("Disable", "10 times", "20 times", "50 times", "100 times")


        // Picking an entry only shows a Snackbar with the chosen label.
        spinner.setOnItemSelectedListener { _, _, _, item ->
            Snackbar.make(spinner, "Clicked $item", Snackbar.LENGTH_LONG).show()
        }


        // Each tap expands or collapses expandableLayout, depending on its current state.
        findViewById<TextViewCustomFont>(R.id.tvLearning).setOnClickListener {
            expandableLayout.toggle()
        }
    }

    /**
     * Loads the drawable and applies a colorPrimary filter with SRC_ATOP. This keeps the icon's
     * alpha shape and replaces its color; the filtered drawable is returned.
     */
    private fun getDrawableTint(i: Int): Drawable {
        val drawable = ContextCompat.getDrawable(this, i)!!
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
        return drawable
    }

    /**
     * Runs on the UI thread after kanjis is set. It swaps the shimmer for the real list in a
     * vertical LinearLayoutManager.
     */
    internal fun showList() {
        shimmerRecyclerView.hideShimmerAdapter()

        rcv.layoutManager = LinearLayoutManager(this)

        // KanjiLearningAdapter takes an ArrayList, so the result of getFavoriteKanjis is cast to
        // that type here.
        adapter = KanjiLearningAdapter(this, kanjis as ArrayList<KanjiEntry>)
        rcv.adapter = adapter
    }

    private fun setupToolbar() {
        // The empty title suppresses the default toolbar text.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow hides the keyboard and finishes the screen, then still falls through to
        // super.
        if (item.itemId == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Hands the layout's banner view to the base class.
     */
    override fun getAdView(): AdView? {
        return adView
    }
}
