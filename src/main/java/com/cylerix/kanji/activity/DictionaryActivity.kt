/*
 * Shows a grid of kanji entries loaded from DefaultDatabase and lets the user narrow it with a
 * debounced text search and a row of level buttons. onCreate sets the layout and banner, then
 * setup attaches the search watcher and starts a background load. When the load ends, showList
 * creates the adapter and only then registers the level buttons. Every filter path checks that the
 * adapter is initialized, because typing can happen before loading finishes. The keyword lives in
 * the companion object, so it outlives this activity instance and is written back into the search
 * box on the next load.
 */
package com.cylerix.kanji.activity

import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.ActionBar
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.KanjiDictionaryiAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.Level
import com.cylerix.kanji.listener.ListHandler
import com.cylerix.kanji.utils.ActivityUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DictionaryActivity : AbsActivity(), ListHandler {

    /**
     * Filled on a background thread by getKanjis as an ArrayList sorted by the kanji field, and
     * read by showList only after that work completes.
     */
    private lateinit var kanjis: List<KanjiEntry>
    private lateinit var timer: Timer
    private lateinit var adapter: KanjiDictionaryiAdapter

    companion object {
        /**
         * Shared by every instance of this activity for the life of the process; it is written
         * only by the debounced search and read by showList to restore the last query.
         */
        private var keyword: String = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict")
        // The keyboard stays hidden on open; showList opens it explicitly only when a saved
        // keyword is restored.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_search)

        setupBannerAds()

        init()

        setup()
    }

    fun init() {

    }

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return true
    }

    fun setup() {

        setupToolbar()

        edtSearch.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke cancels the pending search, so only the timer from the last edit
                // fires. The check covers the first keystroke, when no timer exists yet.
                if (::timer.isInitialized) {
                    timer.cancel()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // Filter only once typing has paused for 600 ms
                timer = Timer()
                // A cancelled Timer cannot accept new tasks, so each edit needs a new one. For
                // example, typing "ab" quickly: the task scheduled after 'a' is cancelled by 'b',
                // and the filter runs once, 600 ms after 'b'.
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's own thread, so reading edtSearch and
                        // filtering the adapter are posted to the UI thread.
                        runOnUiThread {
                            keyword = edtSearch.text.toString().trim()
                            // A search made before the list loads is kept in keyword but not
                            // applied here. showList later calls setText with it, which fires this
                            // watcher again, and the adapter exists by then.
                            if (::adapter.isInitialized) {
                                (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> Search")
                                adapter.filter(keyword)
                            }
                        }
                    }
                }, 600)
            }
        })

        getKanjis()
    }

    /**
     * Called only from showList after the adapter exists, so level buttons do nothing until the
     * data is loaded.
     */
    private fun setupFilterLevel() {
        tvFilterAll.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> All")
            filterLevel(tvFilterAll, Level.All)
        }
        tvFilterN1.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> N1")
            filterLevel(tvFilterN1, Level.N1)
        }
        tvFilterN2.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> N2")
            filterLevel(tvFilterN2, Level.N2)
        }
        tvFilterN3.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> N3")
            filterLevel(tvFilterN3, Level.N3)
        }
        tvFilterN4.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> N4")
            filterLevel(tvFilterN4, Level.N4)
        }
        tvFilterN5.setOnClickListener { view ->
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Dict -> N5")
            filterLevel(tvFilterN5, Level.N5)
        }
    }

    /**
     * Resets all six level buttons to grey, then tints the tapped one with the primary color, so
     * exactly one looks selected.
     */
    private fun filterLevel(tv: TextView, level: Level) {

        ViewCompat.setBackgroundTintList(tvFilterAll, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))
        ViewCompat.setBackgroundTintList(tvFilterN1, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))
        ViewCompat.setBackgroundTintList(tvFilterN2, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))
        ViewCompat.setBackgroundTintList(tvFilterN3, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))
        ViewCompat.setBackgroundTintList(tvFilterN4, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))
        ViewCompat.setBackgroundTintList(tvFilterN5, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.md_grey_400)))

        ViewCompat.setBackgroundTintList(tv, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)))

        if (::adapter.isInitialized) {
            adapter.filter(level)
        }
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)

        val ab: ActionBar? = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Hides the keyboard before closing, since the search box may still hold focus.
                ActivityUtils.hideSoftKeyboard(this)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getKanjis() {
        val database = DefaultDatabase(this)
        shimmerRecyclerView.showShimmerAdapter()
        // The database query runs off the UI thread, and the result is shown only from the
        // uiThread callback.
        doAsync {
            kanjis = ArrayList<KanjiEntry>()
            (kanjis as ArrayList<KanjiEntry>).addAll(database.getKanjis().sortedBy { it.kanji })
            uiThread {
                showList()
            }
        }
    }

    fun showList() {
        shimmerRecyclerView.hideShimmerAdapter()
        // Four columns per row.
        rcv.layoutManager = GridLayoutManager(this, 4)
        // The activity passes itself as the ListHandler, so the adapter can report empty results
        // through onEmpty.
        adapter = KanjiDictionaryiAdapter(this, kanjis as ArrayList<KanjiEntry>, this)
        rcv.adapter = adapter

        // Restores a query kept from an earlier visit, places the cursor at its end and opens the
        // keyboard.
        if (!TextUtils.isEmpty(keyword)) {
            edtSearch.setText(keyword)
            edtSearch.requestFocus()
            edtSearch.setSelection(keyword.length)
            ActivityUtils.showSoftKeyboard(this@DictionaryActivity, edtSearch)
        }

        setupFilterLevel()
    }

    /**
     * The adapter calls this so the empty-state label shows only when no entry matches.
     */
    override fun onEmpty(isEmpty: Boolean) {
        if (isEmpty) {
            tvEmpty.visibility = View.VISIBLE
        } else {
            tvEmpty.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the list on return to the screen; this is skipped if loading has not finished
        // yet.
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    override fun getAdView(): AdView? {
        return adView
    }
}
