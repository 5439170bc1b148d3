/*
 * Shows one level's content as two swipeable tabs, a level tab and a test tab, under a toolbar
 * whose title comes from that level. The level arrives as the "level" intent extra, which is 5 if
 * the extra is missing. It is stored once in init, and setup then passes the same value to the
 * pager adapter, the title lookup and a statistics event. onCreate must call init before setup,
 * because the level property throws if it is read before it is assigned.
 */
package com.cylerix.kanji.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.MenuItem
import android.view.WindowManager

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.fragment.JLPTFragment
import com.cylerix.kanji.fragment.KanjiFragment
import com.cylerix.kanji.utils.ActivityUtils

import kotlinx.android.synthetic.main.activity_level_detail.*

import kotlin.properties.Delegates

class LevelDetailActivity : AbsActivity() {

    /**
     * Assigned only in init, from the launching intent; Delegates.notNull throws
     * IllegalStateException if setupTab or setupToolbar reads it first.
     */
    var level: Int by Delegates.notNull()

    /**
     * Builds the tab pages for one level: position 0 gives a KanjiFragment and position 1 gives a
     * JLPTFragment, both created for the same level value.
     */
    class MyPagerAdapter(val context: Context, fragmentManager: FragmentManager, val level: Int) : FragmentPagerAdapter(fragmentManager) {
        companion object {
            private var NUM_ITEMS = 2
        }

        override fun getCount(): Int {
            return NUM_ITEMS
        }


        // Only positions 0 and 1 produce a fragment and any other position returns null, so
        // getItem and getCount must change together when a page is added.
        override fun getItem(position: Int): Fragment? {
            when (position) {
                0 -> return KanjiFragment.newInstance(level)
                1 -> return JLPTFragment.newInstance(level)
            }
            return null
        }


        // Any position other than 0 gets the test title, so a third page would also show it unless
        // this branch is extended.
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) this.context.getString(R.string.title_tab_kanji)
            else this.context.getString(R.string.title_tab_test)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_level_detail)
        setupBannerAds()
        init()
        setup()

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Level")
    }


    private fun setup() {
        setupToolbar()
        setupTab()
    }

    private fun setupTab() {
        mViewPager.adapter = MyPagerAdapter(this, supportFragmentManager, level)
        viewpagertab.setViewPager(mViewPager)
    }

    private fun init() {
        // Reads the key MainActivity writes; a missing extra falls back to 5, the same level
        // getTitleString uses as its default.
        level = intent.getIntExtra("level", 5)

    }

    private fun setupToolbar() {
        toolbar.title = ""
        tvTitle.setText(getTitleString())

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.LEVEL, AbsFirebaseDefs.KEY.LEVEL, "LEVEL -> " + level)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                ActivityUtils.hideSoftKeyboard(this)
                finish()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Maps the level to a title string resource, for example 3 to the N3 title; any value outside
     * 1 to 5 falls back to the N5 title.
     */
    private fun getTitleString(): Int {
        when (this.level) {
            5 -> return R.string.text_jlpt_n5_level
            4 -> return R.string.text_jlpt_n4_level
            3 -> return R.string.text_jlpt_n3_level
            2 -> return R.string.text_jlpt_n2_level
            1 -> return R.string.text_jlpt_n1_level
        }
        return R.string.text_jlpt_n5_level
    }

    override fun getAdView(): AdView? {
        return adView
    }

    override fun isPopupAds(): Boolean {
        return true
    }

}
