/*
 * An Android screen where the user hand-draws each kanji of a lesson over a stroke-order guide.
 * The lesson arrives as a serialized intent extra, and init picks its first kanji. setup then
 * wires the toolbar, the drawing canvas and the buttons before loading that kanji. Every kanji
 * change goes through setupKanji, which clears the canvas, fades the old meaning and strokes out,
 * fetches the new kanji's detail asynchronously and fades the new content in. The isShow flag
 * tracks whether the guide layers are visible. Most button taps are reported as statistics through
 * the application object.
 */
package com.cylerix.kanji.activity.practice

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.divyanshu.draw.widget.DrawView
import com.github.badoualy.kanjistroke.KanjiStrokeView
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.widget.AutoResizeTextView
import com.cylerix.kanji.widget.TextViewCustomFont
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig

class DrawingPracticeActivity : AbsActivity() {

    private lateinit var lesson: LessonEntry
    lateinit var kanji: KanjiEntry
    /**
     * Mirrors guide visibility; every path that resets the guide alphas to 1 also sets this to
     * true and the show icon to ic_show, so the next toggle hides rather than re-shows.
     */
    private var isShow = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw)
        AbsApp.isIgnorSuggestAnotherApp = false
        setupBannerAds()
        // init must come before setup, because setup reads lesson.title and setupKanji reads
        // kanji.
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw")
    }

    private fun setup() {
        setupToolbar()
        val tvTitle: AutoResizeTextView = findViewById(R.id.tvTitle)
        tvTitle.text = lesson.title

        val ivRestore: FloatingActionButton? = findViewById(R.id.ivRestore)
        // Restore replays the stroke animation on the second stroke view and makes every guide
        // layer visible again, but leaves the user's drawing on the canvas.
        ivRestore!!.setOnClickListener {
            val ivShow: FloatingActionButton = findViewById(R.id.ivShow)
            ivShow.setImageResource(R.drawable.ic_show)
            isShow = true

            val kanjiStrokeView2: KanjiStrokeView? = findViewById(R.id.kanjiStrokeView2)
            kanjiStrokeView2!!.startDrawAnimation(0)
            kanjiStrokeView2.alpha = 1f

            val kanjiStrokeView: KanjiStrokeView = findViewById(R.id.kanjiStrokeView)
            kanjiStrokeView.alpha = 1f
            // l1 and l2 are shown and hidden together with both stroke views everywhere in this
            // class.
            findViewById<ImageView>(R.id.l1).alpha = 1f
            findViewById<ImageView>(R.id.l2).alpha = 1f
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw -> Restore")
        }

        val ivEraser: FloatingActionButton = findViewById(R.id.ivEraser)
        // Clears only the user's strokes; guide visibility and isShow are untouched.
        ivEraser.setOnClickListener {
            findViewById<DrawView>(R.id.draw_view).clearCanvas()
        }

        val ivShow: FloatingActionButton = findViewById(R.id.ivShow)
        ivShow.setOnClickListener {
            // Hiding works through alpha only, so the views keep their layout space and the
            // animated view keeps running while invisible.
            isShow = !isShow
            if (isShow) {
                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView).alpha = 1f
                ivShow.setImageResource(R.drawable.ic_show)

                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2).alpha = 1f
                findViewById<ImageView>(R.id.l1).alpha = 1f
                findViewById<ImageView>(R.id.l2).alpha = 1f
            } else {
                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView).alpha = 0f
                ivShow.setImageResource(R.drawable.ic_show_disable)
                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2).alpha = 0f
                findViewById<ImageView>(R.id.l1).alpha = 0f
                findViewById<ImageView>(R.id.l2).alpha = 0f
            }
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw -> Show/Hide")
        }

        findViewById<ImageView>(R.id.ivNext).setOnClickListener {
            // Wraps around: with 5 kanjis and the current one at index 4, (4 + 1) % 5 = 0 returns
            // to the first. indexOf finds the first equal entry, so with duplicate entries the
            // position is taken from the first one.
            kanji = lesson.kanjis[(lesson.kanjis.indexOf(kanji) + 1) % lesson.kanjis.size]
            setupKanji()
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw -> Next/Previous")
        }
        findViewById<ImageView>(R.id.ivPrevious).setOnClickListener {
            // Adding size before the modulo avoids a negative index, since Kotlin's % keeps the
            // dividend's sign: at index 0 with 5 kanjis, (0 - 1 + 5) % 5 = 4 instead of -1.
            kanji = lesson.kanjis[(lesson.kanjis.indexOf(kanji) - 1 + lesson.kanjis.size) % lesson.kanjis.size]
            setupKanji()
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw Next/Previous")
        }

        findViewById<FloatingActionButton>(R.id.ivUndo).setOnClickListener {
            findViewById<DrawView>(R.id.draw_view).undo()
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw Undo/Redo")
        }

        findViewById<FloatingActionButton>(R.id.ivRedo).setOnClickListener {
            findViewById<DrawView>(R.id.draw_view).redo()
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Draw Undo/Redo")
        }
        // The canvas is configured before the first kanji loads, and the tutorial starts last so
        // all its target views are already set up.
        setupDraw()
        setupKanji()
        showcase()
    }

    private fun showcase() {
        // Any failure while building the tutorial is only printed, so the practice screen still
        // works without it.
        try {
            val config = ShowcaseConfig()
            config.delay = 500L // half second between each showcase view

            val sequence = MaterialShowcaseSequence(this, "SHOWCASE_DR")

            sequence.setConfig(config)
            sequence.addSequenceItem(findViewById(R.id.ivNext), getString(R.string.text_tutorial_8), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivPrevious), getString(R.string.text_tutorial_9), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivRestore), getString(R.string.text_tutorial_10), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivShow), getString(R.string.text_tutorial_11), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivEraser), getString(R.string.text_tutorial_12), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivUndo), getString(R.string.text_tutorial_13), getString(R.string.text_got_it))

            sequence.addSequenceItem(findViewById(R.id.ivRedo), getString(R.string.text_tutorial_14), getString(R.string.text_got_it))

            sequence.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupDraw() {
        // Drawing uses a fixed 20f stroke width in near-black grey, so the user's lines stand out
        // over the guide.
        findViewById<DrawView>(R.id.draw_view).setStrokeWidth(20f)
        findViewById<DrawView>(R.id.draw_view).setColor(ContextCompat.getColor(this, R.color.material_grey_900))
    }

    private fun init() {
        // Throws if the extra is missing or of another type, and the next line throws on a lesson
        // with no kanjis.
        lesson = intent.getSerializableExtra("lesson") as LessonEntry
        kanji = lesson.kanjis[0]
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home finishes the activity but still passes the item on to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns null when the layout has no view with this id.
     */
    override fun getAdView(): AdView? {
        return findViewById(R.id.adView)
    }

    private fun setupKanji() {
        // Runs on every kanji change, including the first load from setup.
        showPopupAds(false)

        // Each new kanji starts with an empty canvas and all guides visible, whatever the previous
        // hide state was.
        findViewById<DrawView>(R.id.draw_view).clearCanvas()
        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView).alpha = 1f
        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2).alpha = 1f
        findViewById<ImageView>(R.id.l1).alpha = 1f
        findViewById<ImageView>(R.id.l2).alpha = 1f
        findViewById<FloatingActionButton>(R.id.ivShow).setImageResource(R.drawable.ic_show)
        isShow = true

        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.duration = 500
        // fillAfter keeps the views transparent after the fade-out, so nothing flashes back before
        // the fade-in starts.
        fadeOut.fillAfter = true
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(anim: Animation?) {}

            override fun onAnimationRepeat(anim: Animation?) {}

            // The meaning and stroke data are swapped only after the fade-out ends, so the old
            // kanji is never shown with the new text.
            override fun onAnimationEnd(anim: Animation?) {
                findViewById<TextViewCustomFont>(R.id.tvMean).text = kanji.mean
                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2)!!.setAutoRun(true)
                findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2)!!.setAnimate(true)
                val list = ArrayList<String>()
                // The detail arrives in a callback, and views are updated on the UI thread via
                // runOnUiThread.
                kanji.getDetail(this@DrawingPracticeActivity) {
                    runOnUiThread {
                        // Turns SVG path elements into bare path strings: <path d="M1 2"/><path
                        // d="M3 4"/> becomes " /M1 2 /M3 4", which splits on "/" and trims to "",
                        // "M1 2", "M3 4". The leading blank segment stays in the list, and a null
                        // path throws.
                        for (segment in it.path!!.replace("<path", "").replace("d=\"", "/").replace("\"/>", "").split("/").iterator()) {
                            list.add(segment.trim { c -> c <= ' ' })
                        }
                        // Both stroke views receive the same list, so the static guide and the
                        // animated one show identical strokes.
                        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView)!!.loadPathData(list)
                        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2)!!.loadPathData(list)

                        // One fade-in instance is shared by the three views, so they reappear
                        // together over 500 ms.
                        val fadeIn = AlphaAnimation(0f, 1f)
                        fadeIn.duration = 500
                        fadeIn.fillAfter = true
                        findViewById<TextViewCustomFont>(R.id.tvMean).startAnimation(fadeIn)
                        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2).startAnimation(fadeIn)
                        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView).startAnimation(fadeIn)
                    }
                }
            }
        })

        // The same fade-out instance runs on all three views; its listener performs the content
        // swap.
        findViewById<TextViewCustomFont>(R.id.tvMean).startAnimation(fadeOut)
        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView).startAnimation(fadeOut)
        findViewById<KanjiStrokeView>(R.id.kanjiStrokeView2).startAnimation(fadeOut)
    }

    /**
     * These overrides let the base activity enable popup ads and turn off suggestions on this
     * screen.
     */
    override fun isPopupAds() = true

    override fun isSuggest() = false
}
