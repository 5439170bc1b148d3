/*
 * Shows one radical, taken from the launching intent under the key "radical". The screen has the
 * kanji that contain it in a six-column grid, its meaning in upper case, and an animated stroke
 * drawing. init must run before setup because setup reads the radical. setup loads the kanji from
 * DefaultDatabase on a background thread, but only when the entry does not already carry them, and
 * stores the result on the entry. Back on the UI thread, showKanji fills the grid and the label,
 * then calls setupPath, which turns the radical's SVG path markup into one string per stroke for
 * the stroke view.
 */
package com.cylerix.kanji.activity.radical

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.adapter.KanjiCharacterAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.RadicalEntry
import com.cylerix.kanji.utils.ActivityUtils

import kotlinx.android.synthetic.main.activity_radical_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RadicalDetailActivity : AbsActivity() {
    lateinit var radical: RadicalEntry
    var adapter: KanjiCharacterAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_radical_detail)

        setupBannerAds()

        init()
        setup()

        (applicationContext as AbsApp)
            .sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "RaDetail")
    }

    private fun setupToolbar() {
        toolbar.title = ""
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
        // A missing or differently typed extra makes this cast throw, so onCreate fails.
        radical = intent.getSerializableExtra("radical") as RadicalEntry
    }

    private fun setup() {
        setupToolbar()

        doAsync {
            // Kanji already attached to the passed entry are reused; otherwise they are queried by
            // the radical's id and cached on the entry.
            if (radical.kanjis == null) {
                val database = DefaultDatabase(this@RadicalDetailActivity)
                radical.kanjis = database.getKanjisByRadical(radical.id)
            }
            uiThread {
                showKanji()
            }
        }
    }

    /**
     * Show kanji list
     */
    internal fun showKanji() {
        rcv.layoutManager = GridLayoutManager(this, 6)
        // As in the lesson list, this cast throws unless the stored list is an ArrayList.
        adapter = KanjiCharacterAdapter(this, radical.kanjis as ArrayList<KanjiEntry>)
        rcv.adapter = adapter
        tvMean.text = radical.mean.trim().toUpperCase()

        setupPath()
    }

    private fun setupPath() {
        kanjiStrokeView.setAutoRun(true)
        kanjiStrokeView.setAnimate(true)
        kanjiStrokeView.setAutoRunDelay(500)

        val paths = ArrayList<String>()

        // Example: <path d="M1 2"/><path d="M3 4"/> becomes " /M1 2 /M3 4", which splits and trims
        // to "", "M1 2" and "M3 4". The text before the first d=" therefore yields a leading empty
        // entry. The cleaned string overwrites radical.path on the entry.
        radical.path = radical.path.replace("<path", "").replace("d=\"", "/").replace("\"/>", "")
        radical.path.split("/").forEach { str ->
            paths.add(str.trim())
        }

        kanjiStrokeView.loadPathData(paths)
        // Each tap sends a statistics event and then loads the same stroke list again.
        kanjiStrokeView.setOnClickListener {
            (applicationContext as AbsApp)
                .sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "RaDetail -> Draw")
            kanjiStrokeView.loadPathData(paths)
        }
    }

    override fun onResume() {
        super.onResume()

        // Rebinds the grid on every resume; until the first load creates the adapter, the
        // null-safe call does nothing.
        adapter?.notifyDataSetChanged()
    }

    override fun getAdView(): AdView? = adView

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return true
    }
}
