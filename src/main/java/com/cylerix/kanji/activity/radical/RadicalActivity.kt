/*
 * Shows the list of radical lessons. onCreate sets the layout, the banner ads and the toolbar,
 * then loads the lessons from DefaultDatabase on a background thread while a shimmer placeholder
 * is displayed. When the query returns, the UI thread replaces the placeholder with a RecyclerView
 * backed by RadicalLessonAdapter, unless the activity is already finishing or destroyed. The
 * radicals field is written by that background block and read by showList, so showList may only
 * run after the load has finished.
 */
package com.cylerix.kanji.activity.radical

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.WindowManager

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.RadicalLessonAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.RadicalEntry
import com.cylerix.kanji.utils.ActivityUtils

import kotlinx.android.synthetic.main.activity_radical.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RadicalActivity : AbsActivity() {
    /**
     * Assigned on the background thread in setup; reading it before the load completes throws,
     * since it is lateinit.
     */
    lateinit var radicals: List<RadicalEntry>
    private var adapter: RadicalLessonAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setContentView(R.layout.activity_radical)

        setupBannerAds()

        init()
        setup()

        (applicationContext as AbsApp)
            .sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Radical")
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    private fun init() {

    }

    private fun setup() {
        setupToolbar()

        shimmerRecyclerView.showShimmerAdapter()
        doAsync {
            val database = DefaultDatabase(this@RadicalActivity)
            radicals = database.radicalLessons()
            uiThread {
                // The user may leave while the query runs, and touching this activity's views
                // after that point is not valid, so the list is only shown if the activity is
                // still alive.
                if (!(isFinishing || isDestroyed)) {
                    showList()
                }
            }
        }
    }

    internal fun showList() {
        shimmerRecyclerView.hideShimmerAdapter()
        rcv.layoutManager = LinearLayoutManager(this)
        // The cast only works if radicalLessons returns an ArrayList; any other List
        // implementation throws ClassCastException here.
        adapter = RadicalLessonAdapter(this, radicals as ArrayList<RadicalEntry>)
        rcv.adapter = adapter
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow hides the keyboard and closes this screen, and the event is still
        // passed on to the superclass.
        if (item.itemId == android.R.id.home) {
            ActivityUtils.hideSoftKeyboard(this)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getAdView(): AdView? = adView
}
