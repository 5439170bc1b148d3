package com.cylerix.kanji.activity.practice

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.KanjiDetailActivity
import com.cylerix.kanji.activity.abs.SoundActivity
import com.cylerix.kanji.adapter.KanjiTestResultAdapter
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.entry.PracticeTestEntry
import com.cylerix.kanji.listener.OnTestResultAction

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_practice_test.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Runs a multiple-choice practice test over one lesson's kanji: it builds the questions off the
 * main thread, steps through them one at a time on four answer cards, and then shows a score and a
 * grid of results.
 */
class PracticeTestActivity : SoundActivity(), OnTestResultAction {

    /**
     * Read from the "lesson" extra in init, which onCreate runs before setup, because setup reads
     * lesson.title and getQuestions reads lesson.kanjis.
     */
    lateinit var lesson: LessonEntry
    lateinit var questions: List<PracticeTestEntry>

    /**
     * Index of the shown question, first set to -1 by showQuestion; reading it before then throws,
     * since Delegates.notNull has no default value.
     */
    private var curr by Delegates.notNull<Int>()
    private var correctCount = 0
    /**
     * Set by the first tap on a card and cleared only in nextQuestion, so extra taps during the
     * feedback delay are ignored.
     */
    private var isAnswer = false

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun getAdView(): AdView? {
        return findViewById(R.id.adView)
    }

    override fun isSuggest(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_test)

        AbsApp.isIgnorSuggestAnotherApp = false

        setupBannerAds()

        init()
        setup()

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Practice")
    }

    private fun setup() {
        setupToolbar()

        getQuestions()
        tvTitle.text = lesson.title

        // Each card passes its own label text, and answer compares that string with the entry's
        // answer.
        cdvA.setOnClickListener { answer(cdvA, tvA.text.toString()) }
        cdvB.setOnClickListener { answer(cdvB, tvB.text.toString()) }
        cdvC.setOnClickListener { answer(cdvC, tvC.text.toString()) }
        cdvD.setOnClickListener { answer(cdvD, tvD.text.toString()) }

        // Regenerates a fresh question set; showQuestion then resets the index, score and
        // progress, so a restart needs no other cleanup.
        cdvRestart.setOnClickListener {
            getQuestions()
        }
    }

    private fun init() {
        lnTest.visibility = View.GONE
        lnResult.visibility = View.GONE

        lesson = intent.getSerializableExtra("lesson") as LessonEntry
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    private fun getQuestions() {
        // PracticeTestEntry.generate runs on a background thread; questions is assigned there, and
        // only the uiThread block touches views.
        doAsync {
            questions = PracticeTestEntry.generate(this@PracticeTestActivity, lesson.kanjis as ArrayList<KanjiEntry>)

            uiThread {
                showQuestion()
            }
        }
    }

    internal fun showQuestion() {
        pb.visibility = View.GONE
        // Starting at -1 lets the delayed nextQuestion's pre-increment land on the first question,
        // index 0.
        curr = -1
        correctCount = 0
        lnTest.visibility = View.VISIBLE
        lnResult.visibility = View.GONE
        progress.progress = 0f
        // The bar's primary progress counts correct answers and its secondary progress counts the
        // current position, both out of questions.size.
        progress.max = questions.size.toFloat()
        progress.secondaryProgress = 0f

        Handler().postDelayed({ nextQuestion() }, 100)
    }

    private fun answer(card: CardView, answer: String) {
        if (isAnswer) return
        // Once curr reaches questions.size the result screen is showing, so a late tap must not
        // index past the end.
        if (this.curr >= questions.size) return
        isAnswer = true
        questions[this.curr].also {
            it.userAnswer = answer
            it.result = if (answer == it.answer) PracticeTestEntry.RESULT_CORRECT else PracticeTestEntry.RESULT_INCORRECT
            card.setCardBackgroundColor(ContextCompat.getColor(this, if (it.result == PracticeTestEntry.RESULT_CORRECT) R.color.colorSuccess else R.color.colorFail))

            val isCorrect = answer == it.answer
            // For example, 3 correct so far plus a correct tap gives correctCount 4, and the bar's
            // primary progress moves to 4.
            correctCount += if (isCorrect) 1 else 0

            playAssetSound("click.mp3", false)
            // The click sound plays at once and the right or wrong sound 300 ms later, so the two
            // do not overlap.
            Handler().postDelayed({ playAssetSound(if (isCorrect) "right_answer.mp3" else "wrong_answer.mp3", false) }, 300)
            progress.progress = correctCount.toFloat()

            // The 1000 ms delay keeps the coloured card visible before the next question replaces
            // it.
            Handler().postDelayed({ nextQuestion() }, 1000)
        }
    }

    private fun nextQuestion() {
        ++this.curr

        // After the last question, the pre-increment makes curr equal questions.size, which
        // switches to the result view instead of indexing.
        if (this.curr == questions.size) {
            showResult()
            return
        }

        showPopupAds(false)

        isAnswer = false
        progress.secondaryProgress = (this.curr + 1).toFloat()

        tvPercent.text = getString(R.string.text_percent, this.curr + 1, questions.size)

        questions[this.curr].also {
            tvQuestion.animateText(it.question)
            // Clears the success or fail colour left on a card by the previous answer.
            cdvA.setCardBackgroundColor(null)
            cdvB.setCardBackgroundColor(null)
            cdvC.setCardBackgroundColor(null)
            cdvD.setCardBackgroundColor(null)
            tvA.animateText(it.a)
            tvB.animateText(it.b)
            tvC.animateText(it.c)
            tvD.animateText(it.d)
        }

    }

    private fun showResult() {
        setupResult()

        showPopupAds(true)

        lnTest.visibility = View.GONE
        lnResult.visibility = View.VISIBLE

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Practice -> Done")
    }

    private fun setupResult() {
        // Multiplying before the float division keeps the result exact until truncation: 7 correct
        // of 9 gives 700 / 9.0 = 77.7, shown as 77.
        val percent = ((correctCount * 100) / (questions.size).toFloat()).toInt()
        tvResultPercent.text = getString(R.string.text_text_percent, percent)
        tvCorrect.text = getString(R.string.text_correct_count, correctCount)
        tvIncorrect.text = getString(R.string.text_incorrect_count, questions.size - correctCount)

        rcv.layoutManager = GridLayoutManager(this, 4)
        // The activity is passed as OnTestResultAction, so tapping a result cell reaches
        // goDetailKanji.
        rcv.adapter = KanjiTestResultAdapter(this, questions, this)
    }

    /**
     * Opens the detail screen for the tapped kanji, passing it as the "kanji" extra.
     */
    override fun goDetailKanji(kanjiEntry: KanjiEntry) {
        startActivity(Intent(this, KanjiDetailActivity::class.java).apply {
            putExtra("kanji", kanjiEntry)
        })
    }
}
