/*
 * Runs one JLPT practice test: it reads level and index from the launching intent, loads that
 * test's questions off the main thread, then steps through them on four answer cards. Control
 * alternates between nextQuestion, which shows question curr and unlocks input, and answer, which
 * locks input, grades and tints the tapped card, and schedules the next nextQuestion. When curr
 * reaches the question count, showResult swaps in a summary list and saves the truncated
 * percentage in the background.
 */
package com.cylerix.kanji.activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.SoundActivity
import com.cylerix.kanji.adapter.TestResultAdapter
import com.cylerix.kanji.database.DefaultDatabase
import com.cylerix.kanji.database.getDatabase
import com.cylerix.kanji.entry.JLPTTestEntry

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_jlpt_test.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JLPTTestActivity : SoundActivity() {

    /**
     * Assigned on the worker thread in getQuestions. Being lateinit, it throws if read before that
     * load finishes, so only showQuestion and later steps touch it.
     */
    lateinit var questions: List<JLPTTestEntry>

    /**
     * Delegates.notNull throws on a read before assignment, so init must set level and index
     * before setup reads them.
     */
    internal var level: Int by Delegates.notNull()
        private set
    internal var index: Int by Delegates.notNull()
        private set

    /**
     * Position of the shown question: -1 before the first one, and equal to questions.size once
     * the test is over.
     */
    private var curr: Int by Delegates.notNull()
    private var correctCount: Int = 0
    /**
     * While true, card taps are ignored.
     */
    private var isAnswer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_jlpt_test)

        AbsApp.isIgnorSuggestAnotherApp = false
        setupBannerAds()

        // The order matters: setup reads index for the title and starts the load that reads level.
        init()
        setup()

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "JLPT")
    }

    private fun setup() {
        setupToolbar()

        getQuestions()

        tvTitle.text = getString(R.string.title_test_number, index)

        cdvA.setOnClickListener {
            answer(cdvA, tvA.text.toString())
        }
        cdvB.setOnClickListener {
            answer(cdvB, tvB.text.toString())
        }
        cdvC.setOnClickListener {
            answer(cdvC, tvC.text.toString())
        }
        cdvD.setOnClickListener {
            answer(cdvD, tvD.text.toString())
        }
    }

    private fun init() {
        // Falls back to level 5 and test 1 when the extras are absent.
        level = intent.getIntExtra("level", 5)
        index = intent.getIntExtra("index", 1)

        // Both panels stay hidden while the questions load; showQuestion reveals the test panel.
        lnTest.visibility = View.GONE
        lnResult.visibility = View.GONE
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun getQuestions() {
        doAsync {

            val database = DefaultDatabase(this@JLPTTestActivity)
            // The uiThread block runs only after this assignment, so showQuestion always sees the
            // loaded list.
            questions = database.getQuestions(level, index)

            uiThread {
                showQuestion()
            }

        }
    }

    internal fun showQuestion() {
        pb.visibility = View.GONE

        // These resets mean any later call to showQuestion restarts the test from the first
        // question with a zero score.
        curr = -1
        correctCount = 0
        // Taps are ignored until the first nextQuestion clears this.
        isAnswer = true

        lnTest.visibility = View.VISIBLE
        lnResult.visibility = View.GONE

        progress.progress = 0f
        // The primary progress tracks correct answers and the secondary progress tracks the
        // current position, both out of the question count.
        progress.max = questions.size.toFloat()
        progress.secondaryProgress = 0f

        // After 100 ms, nextQuestion moves curr from -1 to 0 and unlocks input.
        Handler().postDelayed({
            nextQuestion()
        }, 100)
    }

    private fun updatePercent(resultPercent: Int) {
        doAsync {
            val database = getDatabase(this@JLPTTestActivity)
            database.updatePercent(level, index, resultPercent)
        }
    }

    private fun answer(view: CardView, s: String) {
        // Blocks further taps during the one-second wait before the next question.
        if (isAnswer) {
            return
        }

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "JLPT -> Answer")

        isAnswer = true

        // curr is still -1 until the first nextQuestion runs, but showQuestion sets isAnswer and
        // only that nextQuestion clears it, so no tap reaches this line before then.
        val entry = questions[curr]
        entry.userAnswer = s
        entry.result = when (s == entry.answer) {
            true -> JLPTTestEntry.RESULT_CORRECT
            else -> JLPTTestEntry.RESULT_INCORRECT
        }

        view.setCardBackgroundColor(when (entry.result == JLPTTestEntry.RESULT_CORRECT) {
            true -> ContextCompat.getColor(this, R.color.colorSuccess)
            else -> ContextCompat.getColor(this, R.color.colorFail)
        })

        val isCorrect = s == entry.answer
        correctCount += if (isCorrect) 1 else 0

        playAssetSound("click.mp3", false)

        Handler().postDelayed({
            playAssetSound(if (isCorrect) "right_answer.mp3" else "wrong_answer.mp3", false)
        }, 300)

        // The bar grows only on correct answers. For example, 3 right out of 5 leaves it at 3 of
        // 5.
        progress.setProgress(correctCount.toFloat())

        // The result sound at 300 ms plays before this 1000 ms advance.
        Handler().postDelayed({
            nextQuestion()
        }, 1000)

    }

    private fun nextQuestion() {
        curr += 1
        // With 10 questions, answering index 9 makes curr 10 and ends the test. An empty list ends
        // it at once, and in that case 0 * 100f / 0 is NaN, which toInt turns into 0.
        if (curr == questions.size) {
            showResult()
            return
        }

        showPopupAds(false)

        // Input reopens only here, and only when a question is actually shown.
        isAnswer = false

        progress.secondaryProgress = (curr + 1).toFloat()

        tvPercent.text = getString(R.string.text_percent, curr + 1, questions.size)

        val entry = questions[curr]

        tvQuestion.animateText(entry.question)

        // A null colour clears the success or fail tint left by the previous answer.
        cdvA.setCardBackgroundColor(null)
        cdvB.setCardBackgroundColor(null)
        cdvC.setCardBackgroundColor(null)
        cdvD.setCardBackgroundColor(null)

        tvA.animateText(entry.a)
        tvB.animateText(entry.b)
        tvC.animateText(entry.c)
        tvD.animateText(entry.d)
    }

    private fun showResult() {
        showPopupAds(true)

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "JLPT -> Done")

        setupResult()

        lnTest.visibility = View.GONE
        lnResult.visibility = View.VISIBLE
    }

    private fun setupResult() {
        // The percentage is truncated, not rounded: 7 correct of 9 gives 77.77…, which becomes 77.
        val resultPercent = (correctCount * 100f / questions.size).toInt()
        tvResultPercent.text = getString(R.string.text_text_percent, resultPercent)

        tvCorrect.text = getString(R.string.text_correct_count, correctCount)
        tvIncorrect.text = getString(R.string.text_incorrect_count, questions.size - correctCount)

        rcvResult.layoutManager = LinearLayoutManager(this)
        rcvResult.adapter = TestResultAdapter(this, questions)

        // The save runs in the background, and nothing waits for it or checks that it succeeded.
        updatePercent(resultPercent)
    }

    override fun getAdView(): AdView? {
        return adView
    }

    /**
     * Returning true enables the popups that nextQuestion and showResult request through
     * showPopupAds.
     */
    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return false
    }

}
