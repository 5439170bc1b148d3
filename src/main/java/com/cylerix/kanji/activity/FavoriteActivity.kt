/*
 * Shows the user's favorites in two swipeable tabs, under a toolbar with an up button, above a
 * banner ad. onCreate hides the keyboard and sets the layout. It then calls the base class's
 * banner setup and wires the toolbar and a ViewPager. The pager's adapter makes one fragment per
 * tab, and SmartTabLayout turns these into tab headers.
 */
package com.cylerix.kanji.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.WindowManager

import com.google.android.gms.ads.AdView
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.fragment.FavoriteJLPTFragment
import com.cylerix.kanji.fragment.FavoriteKanjiFragment
import com.cylerix.kanji.utils.ActivityUtils

class FavoriteActivity : AbsActivity() {

    override fun isPopupAds() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the soft keyboard closed when the screen first opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The layout must be set before setup runs, because the toolbar, pager and tab views are
        // looked up by id in it.
        setContentView(R.layout.activity_favorite)

        setupBannerAds()

        init()

        setup()
    }

    private fun setup() {
        setupToolbar()
        setupTab()
    }

    private fun setupTab() {

        //init view pager
        val viewPager = findViewById<ViewPager>(R.id.mViewPager)
        // The adapter is attached before the tab layout is bound, so the tabs can take their count
        // and titles from it.
        viewPager.adapter = MyPagerAdapter(this, supportFragmentManager)

        // Give the SmartTabLayout the ViewPager
        val viewPagerTab = findViewById<SmartTabLayout>(R.id.viewpagertab)
        viewPagerTab.setViewPager(findViewById(R.id.mViewPager))

    }

    private fun setupToolbar() {

        findViewById<Toolbar>(R.id.toolbar).setTitle("");
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId;
        // The toolbar's up arrow reports android.R.id.home; it closes the keyboard and the screen,
        // and the item is still passed on to super.
        if(id == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override // init banner google ads
    fun getAdView(): AdView? = findViewById<AdView>(R.id.adView)

    private fun init() {

    }

    class MyPagerAdapter(val context : Context,fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = NUM_ITEMS

        /**
         * Position 0 gives kanji favorites and 1 gives JLPT favorites; getCount of 2 keeps other
         * positions, which give null, from being asked for.
         */
        override fun getItem(position: Int): Fragment? {
            return when (position) {
                0 -> FavoriteKanjiFragment.newInstance()
                1 -> FavoriteJLPTFragment.newInstance()
                else -> null
            }
        }
        override fun getPageTitle(position: Int): CharSequence? {
            // Every position other than 0 gets the JLPT title.
            return if (position == 0) context.getString(R.string.title_tab_favorite_kanji) else context.getString(R.string.title_tab_favorite_jlpt)
        }

        companion object {
            private var NUM_ITEMS = 2
        }
    }

}
