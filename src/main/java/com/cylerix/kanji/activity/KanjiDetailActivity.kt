/*
 * Shows the detail screen for one kanji: readings, meanings, level, radical, parts, a stroke-order
 * animation, a look-and-learn image, favorite and remembered marks, and a list of examples whose
 * sound can be played. onCreate must run init before setup, because every later step reads the
 * kanji and the optional list that init takes from the intent. setupKanji calls showKanji, which
 * fetches the detail asynchronously, fills each section on the UI thread and then starts loading
 * the examples. When a list is passed, next and previous swap the current kanji and run the same
 * path again behind a fade. Marks are read and written with Anko doAsync, and example results for
 * a kanji that is no longer shown are dropped.
 */
package com.cylerix.kanji.activity

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Toast
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.GlideApp
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.SoundActivity
import com.cylerix.kanji.adapter.KanjiExampleAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.database.InternalDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.ExampleEntry
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.layout.ItemTextView
import com.cylerix.kanji.listener.OnRelationAction
import com.cylerix.kanji.utils.AppUtils
import java.io.File
import kotlinx.android.synthetic.main.activity_kanji_detail.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class KanjiDetailActivity: SoundActivity(), OnRelationAction {
    /**
     * The entry on display; init sets it first, and the next and previous handlers replace it.
     */
    lateinit var kanji: KanjiEntry
    /**
     * Set only by getExample, just before showExample reads it.
     */
    lateinit var examples: List<ExampleEntry>
    /**
     * Stays null when the intent carries no list; next and previous stay hidden in that case.
     */
    var kanjis:List<KanjiEntry>? = null

    /**
     * Kept so the sound callbacks can tell the current example list that playback is ready.
     */
    var adapter:KanjiExampleAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view is set before setupBannerAds and setup, since both use views from this
        // layout.
        AbsApp.isIgnorSuggestAnotherApp = false
        setContentView(R.layout.activity_kanji_detail)
        this.setupBannerAds()
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail")
    }

    private fun init() {
        // The "kanji" extra is cast directly, so a missing or wrong-typed extra throws here.
        kanji = intent.getSerializableExtra("kanji") as KanjiEntry
        try {
            // A missing "kanjis" extra gives null, and casting it to the non-null List throws; the
            // catch leaves kanjis null.
            kanjis = intent.getSerializableExtra("kanjis") as List<KanjiEntry>
            // Makes kanji the very object held in kanjis, so the indexOf lookups in the next and
            // previous handlers find it even when equality is by identity.
            kanjis?.forEach {
                if (kanji.id == it.id) {
                    kanji = it
                    return
                }
            }
        }catch (e:Exception) {}
    }

    private fun setup() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        setupKanji()
        setupNextAndPrevious()
        showcase()
    }

    private fun showKanji() {
        // The callback may run off the main thread, so every view update is posted through
        // runOnUiThread.
        kanji.getDetail(this) {
            runOnUiThread {
                setupKunOnyMeanRadicalLevel(it)
                setupFavoriteAndRemember()
                setupLookAndLearn(it)
                setupPath(it)
                // Runs last, after the sections are filled, and shows the progress bar until the
                // examples arrive.
                getExample()
            }
        }
    }

    /**
     * With false, the content is filled at once; with true, both containers fade out over 500 ms,
     * are refilled, then fade back in.
     */
    private fun setupKanji(isNeedHideAnimation:Boolean = false) {
        showPopupAds(false)
        if (!isNeedHideAnimation) {
            showKanji()
        }
        else {
            val animHide = AlphaAnimation(1.0f, 0.0f)
            animHide.duration = 500
            animHide.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {
                }

                // The new kanji is loaded only after the fade-out ends, so the old content is not
                // seen changing.
                override fun onAnimationEnd(animation: Animation) {
                    showKanji()
                    val animShow = AlphaAnimation(0.0f, 1.0f)
                    animShow.duration = 500
                    lnContainer.startAnimation(animShow)
                    lnContainer2.startAnimation(animShow)
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })
            // lnContainer2 gets its own animation with no listener, so the reload is triggered
            // once, by animHide alone.
            val animWhite = AlphaAnimation(1.0f, 0.0f)
            animWhite.duration = 500
            lnContainer2.startAnimation(animWhite)
            lnContainer.startAnimation(animHide)
        }
    }

    internal fun setupLookAndLearn(detail:KanjiEntry.Detail) {
        // The detail callback can arrive after the screen is closed, and Glide cannot start a load
        // for a destroyed activity.
        if (!isDestroyed && !isFinishing) {
            // With an empty explanation, the section is hidden and no image is requested.
            if (TextUtils.isEmpty(detail.explanation)) {
                lnLookLearn.visibility = View.GONE
            }
            else {
                lnLookLearn.visibility = View.VISIBLE
                tvExplanation.text = detail.explanation
                GlideApp.with(this).load(POROConfigs.getLookLearnImageUrl(this, "cde4c3cffe3325227b74709b0736515ce708aac4927da6d2ec4eaf1c4d46ba0db0e8731f5a6e8e516ee9c98ab9b449c95137838a0aa5ebd6d3edc8c03b23760e", detail.image))
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            lnLookLearn.visibility = View.GONE
                            // Returning false lets Glide carry on with its normal failure
                            // handling; only the section's visibility is changed here.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            lnLookLearn.visibility = View.VISIBLE
                            // Returning false lets Glide set the drawable into ivLookAndLearn
                            // itself.
                            return false
                        }

                    }).into(ivLookAndLearn)
            }
        }
    }

    internal fun setupFavoriteAndRemember() {
        // Both marks are read on a background thread, and the icons are updated on the UI thread
        // once both are known.
        doAsync {
            kanji.isFavouriteAdded = getDatabase(this@KanjiDetailActivity).isMarked(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_FAVORITE)
            kanji.isRemembered = getDatabase(this@KanjiDetailActivity).isMarked(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED)

            uiThread {
                ivFavorite.setImageResource(if (kanji.isFavouriteAdded) R.drawable.ic_favorite_active else R.drawable.ic_favorite)
                ivRemember.setImageResource(if (kanji.isRemembered) R.drawable.ic_remembered_active else R.drawable.ic_remembered)
            }
        }
        // The listeners are set again on every showKanji, and each reads the kanji field at click
        // time, so a click after next or previous acts on the kanji now shown.
        ivFavorite.setOnClickListener {
            kanji.isFavouriteAdded = !kanji.isFavouriteAdded
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Favorite")

            // The icon changes at once, while the database write runs in the background.
            ivFavorite.setImageResource(if (kanji.isFavouriteAdded) R.drawable.ic_favorite_active else R.drawable.ic_favorite)

            doAsync {
                getDatabase(this@KanjiDetailActivity).mark(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_FAVORITE, kanji.isFavouriteAdded, kanji.lesson)
            }
        }
        ivRemember.setOnClickListener {
            kanji.isRemembered = !kanji.isRemembered
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Remember")

            ivRemember.setImageResource(if (kanji.isRemembered) R.drawable.ic_remembered_active else R.drawable.ic_remembered)

            doAsync {
                getDatabase(this@KanjiDetailActivity).mark(kanji.id, InternalDatabase.MARK_ITEM_TYPE_KANJI, InternalDatabase.MARK_TYPE_REMEMBERED, kanji.isRemembered, kanji.lesson)
            }
            // The toast is shown only when the kanji becomes remembered, not when the mark is
            // removed.
            if (kanji.isRemembered) {
                Toast.makeText(this, R.string.alert_remembered_kanji, Toast.LENGTH_SHORT).show()
            }
        }
    }

    internal fun setupKunOnyMeanRadicalLevel(detail: KanjiEntry.Detail) {
        // The containers are cleared first, because this runs again on every next or previous.
        lnOnyomi.clear()
        lnKunyomi.clear()
        lnOtherMean.clear()
        // Readings are split on "/": for example "A/B" gives two items, and an empty string gives
        // none.
        var list: List<String> = if (TextUtils.isEmpty(detail.onyomi)) ArrayList<String>() else detail.onyomi.split("/")
        list.forEach {
            lnOnyomi.add(ItemTextView(this, it, ContextCompat.getColor(this, R.color.colorPrimary)), null)
        }
        list = if (TextUtils.isEmpty(detail.kunyomi)) ArrayList<String>() else detail.kunyomi.split("/")
        list.forEach {
            lnKunyomi.add(ItemTextView(this, it, ContextCompat.getColor(this, R.color.colorPrimary)), null)
        }
        // The meaning comes from the entry itself rather than from the detail.
        val mean = this.kanji.mean.trim()
        if (mean.indexOf(";") < 0) {
            tvMean.text = mean
            lnOtherMeanContainer.visibility = View.GONE
        }
        else {
            // For example, "water; river" puts "water" in tvMean and " river" in the
            // other-meanings list; entries after the first are not trimmed.
            val array = mean.split(";")
            tvMean.text = array[0].trim()
            lnOtherMeanContainer.visibility = View.VISIBLE
            for (i in 1 until array.size) {
                lnOtherMean.add(ItemTextView(this, array[i], ContextCompat.getColor(this, R.color.colorPrimary)), null)
            }
        }
        // The level is formatted through a string resource that takes kanji.n.
        tvLevel.text = getString(R.string.text_level, this.kanji.n)
        tvRadical.text = detail.radical?.radical
        showParts(detail.parts)
    }

    private fun setupNextAndPrevious() {
        if (kanjis != null) {
            btnNext.visibility = View.VISIBLE
            btnPrevious.visibility = View.VISIBLE
            btnNext.setOnClickListener {
                // Each click recomputes the position with indexOf, so the current place in the
                // list is never stored.
                if (kanjis == null || kanjis!!.isEmpty()) {
                }
                else {
                    // The labeled do-while breaks at the end of its first pass, so the body runs
                    // exactly once.
                    link@ do {
                        val index = kanjis!!.indexOf(kanji).let {
                            // Past the last entry it wraps to 0; a kanji not in the list gives -1
                            // + 1, so the first entry is shown.
                            if (it + 1 < 0 || it + 1 >= kanjis!!.size) 0 else it + 1
                        }
                        kanji = kanjis!![index]
                        setupKanji(true)
                        break@link
                    } while (true)
                    (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Next/Prev")
                }
            }
            btnPrevious.setOnClickListener {
                if (kanjis == null || kanjis!!.isEmpty()) {
                }
                else {
                    link@ do {
                        val index = kanjis!!.indexOf(kanji).let {
                            // Before the first entry it wraps to the last; a kanji not in the list
                            // gives -2, which also selects the last.
                            if (it - 1 < 0 || it - 1 >= kanjis!!.size) kanjis!!.size - 1 else it - 1
                        }
                        kanji = kanjis!![index]
                        setupKanji(true)
                        break@link
                    } while (true)
                    (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Next/Prev")
                }
            }
        }
    }

    internal fun setupPath(detail: KanjiEntry.Detail) {
        kanjiStrokeView.setAutoRun(true)
        kanjiStrokeView.setAnimate(true)
        kanjiStrokeView.setAutoRunDelay(500)
        // Pull the "d" attribute values out of the SVG <path> elements
        val paths:ArrayList<String> = detail.path.replace("<path", "").replace("d=\"", "/").replace("\"/>", "").split("/").let {
            val paths = ArrayList<String>()
            it.forEach {
                paths.add(it.trim())
            }
            paths
        }
        kanjiStrokeView.loadPathData(paths)
        // Loading the same path data again restarts the stroke animation.
        kanjiStrokeView.setOnClickListener {
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Draw")
            kanjiStrokeView.loadPathData(paths)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home closes the screen, and the item is still passed on to the superclass.
            android.R.id.home -> this.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    internal fun getExample() {
        rcv.visibility = View.GONE
        pb.visibility = View.VISIBLE
        // Takes a snapshot of the kanji, so the result can be checked against whatever is shown
        // when the query ends.
        val current = kanji
        doAsync {
            // A new DefaultDatabase is created for each request, on the background thread.
            val db = DefaultDatabase(this@KanjiDetailActivity)
            val result = db.getExampleByKanji(current.id)
            uiThread {
                // The examples of a kanji no longer shown are dropped.
                if (current == kanji) {
                    examples = result
                    showExample()
                }
            }
        }
    }

    /**
     * Parts appear only when the trimmed text has a space; a single part with no space hides the
     * section.
     */
    private fun showParts(parts:String) {
        lnPart.clear()
        if (parts.isNotEmpty()) {
            if (parts.trim().indexOf(" ") >= 0) {
                lnParts.visibility = View.VISIBLE
                // Text of 8 or more characters is shown as one item: "A B C D E" (9) stays whole,
                // while "A B" (3) gives two items.
                if (parts.length >= 8) {
                    val textView = ItemTextView(this, parts, ContextCompat.getColor(this, R.color.colorPrimary))
                    lnPart.add(textView, null)
                }
                else {
                    parts.split(" ").forEach {
                        val textView = ItemTextView(this, it, ContextCompat.getColor(this, R.color.colorPrimary))
                        lnPart.add(textView, null)
                    }
                }
                return
            }
        }
        lnParts.visibility = View.GONE
    }

    internal fun showExample() {
        pb.visibility = View.GONE
        rcv.visibility = View.VISIBLE
        // A new layout manager and adapter are made for each kanji; the activity is passed in so
        // the adapter's sound actions reach sound().
        rcv.layoutManager = LinearLayoutManager(this)
        adapter = KanjiExampleAdapter(this, examples, this)
        rcv.adapter = adapter
    }

    private fun showcase() {
        try {
            // The delay, in milliseconds, is applied before each item of the sequence.
            val SHOWCASE_DELAY: Long = 500
            val config = ShowcaseConfig()
            config.delay = SHOWCASE_DELAY

            // MaterialShowcaseSequence uses this id to remember that the tutorial was shown, so it
            // appears just once.
            val sequence = MaterialShowcaseSequence(this, "SHOWCASE_4")
            sequence.setConfig(config)
            sequence.addSequenceItem(
                kanjiStrokeView,
                getString(R.string.text_tutorial_7),
                getString(R.string.text_got_it)
            )
            sequence.addSequenceItem(
                ivFavorite,
                getString(R.string.text_tutorial_5),
                getString(R.string.text_got_it)
            )
            sequence.addSequenceItem(
                ivRemember,
                getString(R.string.text_tutorial_6),
                getString(R.string.text_got_it)
            )


            sequence.start()
        }catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun getAdView(): AdView? {
        // Returns the banner view from this layout for the base class's ad setup.
        return adView
    }

    override fun sound(example: ExampleEntry) {
        // The result is used as a file path: when that file exists it is played locally, and only
        // that case is counted as a statistic.
        val url = AppUtils.getExampleSoundUrl(this, example.level, kanji.lesson, example.id)
        val file = File(url)
        if (file.exists()) {
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Detail -> Sound")
            playURLSound(url)
        }
        else {
            // Otherwise the remote file is named by example id, so id 42 gives "42.mp3".
            val fileName = example.id.toString()+".mp3"
            playURLSound(POROConfigs.getRelationSoundUrl(this, "cde4c3cffe3325227b74709b0736515ce708aac4927da6d2ec4eaf1c4d46ba0ded26066df523efa890e650268eeb11870a699b30f177ad4437e8192be5e80f71", fileName))
        }
    }

    override fun soundPrepared() {
        // The adapter is told that the sound is ready; it does nothing if no examples have been
        // shown yet.
        adapter?.soundPrepared()
    }

    override fun soundPrepareError(error: String) {
        // Errors also clear the adapter's waiting state, as success does, before the toast is
        // shown.
        adapter?.soundPrepared()
        Toast.makeText(this, R.string.alert_play_sound_error, Toast.LENGTH_SHORT).show()
    }

    override fun isPopupAds(): Boolean {
        // Always true for this screen; it is the base class that reads this flag.
        return true
    }
}
