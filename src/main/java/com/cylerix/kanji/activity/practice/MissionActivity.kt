/*
 * Runs a timed quiz over one lesson's kanji. The board entries are built off the UI thread, then
 * start() shuffles them, takes every entry whose status is not STATUS_NONE as a question, and
 * shows the whole board in a grid. nextQuestion moves position forward and starts a countdown that
 * gets shorter with each question. answer is called by the adapter, or with null when the timer
 * runs out; it marks the current question, counts misses and moves on. position, incorrect and
 * isGameFinished are shared by these steps, and start() resets them.
 */
package com.cylerix.kanji.activity.practice

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import android.view.animation.ScaleAnimation

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.SoundActivity
import com.cylerix.kanji.adapter.MissionKanjiAdapter
import com.cylerix.kanji.config.AppConfigs
import com.cylerix.kanji.entry.ChallengeEntry
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.listener.OnChallengeAnswer
import com.cylerix.kanji.utils.AppUtils
import com.cylerix.kanji.widget.CountDownTimerPausable

import java.io.File
import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.activity_mission.*
import org.jetbrains.anko.doAsync

class MissionActivity : SoundActivity(), OnChallengeAnswer {

    private lateinit var lesson: LessonEntry
    /**
     * Milliseconds added to AppConfigs.MISSON_TIME for every question; it is 2000 when the intent
     * does not carry it.
     */
    private var extra: Int = 0
    lateinit var boardEntries: ArrayList<ChallengeEntry>
    private lateinit var challenges: ArrayList<ChallengeEntry>
    private var position = 0
    private var incorrect = 0
    /**
     * One timer exists per question; nextQuestion cancels the old timer before it creates a new
     * one. The timer stays null until the first question is shown.
     */
    private var timer: CountDownTimerPausable? = null
    private lateinit var adapter: MissionKanjiAdapter
    /**
     * This starts as true so that onResume does not restart a timer before the data has loaded or
     * after the game has ended.
     */
    private var isGameFinished: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AbsApp.isIgnorSuggestAnotherApp = false
        setContentView(R.layout.activity_mission)
        setupBannerAds()
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission1")
    }

    private fun init() {
        this.lesson = intent.getSerializableExtra("lesson") as LessonEntry
        this.extra = intent.getIntExtra("extra", 2000)
    }

    private fun setup() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        progress.setProgressBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        progress.progressColor = ContextCompat.getColor(this, R.color.md_white_1000)
        // This is only a starting value; nextQuestion sets the real maximum for each question.
        progress.max = 4000f
        tvTitle.text = lesson.title
        tv_replay.setOnClickListener { replay() }
        getData()
    }

    override fun onPause() {
        super.onPause()
        try {
            timer?.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        timer?.let {
            // Only the paused timer of a game still in progress is restarted.
            if (it.isPaused && !isGameFinished) {
                it.start()
            }
        }
    }

    private fun getData() {
        doAsync {
            // boardEntries is lateinit, so nothing may read it until this background step finishes
            // and start() runs on the UI thread.
            boardEntries = ChallengeEntry.generate(this@MissionActivity, lesson.kanjis as ArrayList<KanjiEntry>, 1, lesson.id) as ArrayList<ChallengeEntry>
            runOnUiThread {
                start()
            }
        }
    }

    fun start() {
        // The board and the questions are shuffled separately, so the order of the questions does
        // not follow the grid.
        Collections.shuffle(boardEntries)
        challenges = getChallenges()
        challenges.forEach { it.status = ChallengeEntry.STATUS_WAIT }
        pb.visibility = View.GONE
        rcv.layoutManager = GridLayoutManager(this, AppConfigs.MISSON_COL)
        adapter = MissionKanjiAdapter(this, boardEntries, this)
        rcv.adapter = adapter
        // nextQuestion increments position before reading it, so starting at -1 makes the first
        // question index 0.
        position = -1
        incorrect = 0
        isGameFinished = false
        adapter.setTouchable(true)
        lnResult.visibility = View.GONE
        nextQuestion()
    }

    private fun getChallenges(): ArrayList<ChallengeEntry> {
        val array = ArrayList<ChallengeEntry>()
        boardEntries.forEach {
            // Entries with STATUS_NONE appear on the board but are never asked. On a replay,
            // CORRECT and INCORRECT entries still pass this test, so they are asked again.
            if (it.status != ChallengeEntry.STATUS_NONE) {
                array.add(it)
            }
        }
        Collections.shuffle(array)
        return array
    }

    private fun nextQuestion() {
        timer?.cancel()
        position++
        if (isAllAnswered()) {
            missionSuccess()
            return
        }
        // incorrect only grows by one at a time, so checking for equality is enough to catch the
        // moment it reaches the limit.
        if (incorrect == AppConfigs.MISSON_INCORRECT_LIMIT) {
            missionFail()
            return
        }

        tvQuestion.text = challenges[position].question.format()
        // Each question gets 2000/count ms less time. For example, with 8 questions and extra
        // 2000, the question at position 2 gets 2000 + MISSON_TIME - 500 ms. The timer below uses
        // the same length, so the bar starts full.
        progress.max = (extra + AppConfigs.MISSON_TIME).toFloat() - Math.round(position.toFloat() * (2000f / count())).toFloat()
        timer = object : CountDownTimerPausable((extra + AppConfigs.MISSON_TIME).toLong() - Math.round(position * (2000f / count())), 100) {
            override fun onTick(millisUntilFinished: Long) {
                progress.progress = millisUntilFinished.toFloat()
            }

            override fun onFinish() {
                progress.progress = 0f
                // A timeout is scored as a wrong answer because answer(null) leaves isRight false.
                answer(null)
            }
        }.start()

    }

    private fun isAllAnswered(): Boolean {
        challenges.forEach {
            if (it.status == ChallengeEntry.STATUS_WAIT) {
                return false
            }
        }
        return true
    }

    private fun count(): Int {
        return challenges.size
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return false
    }

    private fun missionSuccess() {
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission1 -> Success")
        showPopupAds(true)
        isGameFinished = true
        adapter.setTouchable(false)
        // The image grows horizontally from zero width to full width over 300 ms, while its height
        // stays fixed.
        val scale = ScaleAnimation(0f, 1f, 1f, 1f)
        scale.duration = 300
        ivResult.setImageResource(R.drawable.img_challenge_complete)
        lnResult.visibility = View.VISIBLE
        ivResult.startAnimation(scale)
        playAssetSound("victory.mp3", false)
    }

    private fun missionFail() {
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission1 -> Fail")
        showPopupAds(true)
        isGameFinished = true
        playAssetSound("game_over.mp3", false)
        adapter.setTouchable(false)
        val scale = ScaleAnimation(0f, 1f, 1f, 1f)
        scale.duration = 300
        ivResult.setImageResource(R.drawable.img_challenge_fail)
        lnResult.visibility = View.VISIBLE
        ivResult.startAnimation(scale)
    }

    internal fun replay() {
        // Replay reuses the same boardEntries without loading them again; start() reshuffles them
        // and sets every question back to STATUS_WAIT.
        start()
    }

    // Keeps the first "/"-separated part, drops "(...)" groups and trims it
    private fun String.format(): String {
        if (this.isNotEmpty()) {
            val array = split(Regex("/"))
            var end = array.lastIndex
            val start = 0
            while (end >= start) {
                if (!array[end].isEmpty()) {
                    break
                }
                end--
            }
            val subArray = array.take(end + 1)
            // Example: "(a) word / other /" splits into "(a) word ", " other " and "", and the
            // trailing empty part is dropped. Removing the bracketed group from the first part
            // leaves " word ".
            val txt = subArray.toTypedArray()[0].replace(Regex("\\(.*?\\)"), "")
            var st = 0
            var et = txt.lastIndex
            var startIndexFound = false

            while (st <= et) {
                // Any character at or below ' ' counts as whitespace, control characters included.
                // The loop first moves st forward past leading whitespace, then moves et back past
                // trailing whitespace. In the example above, " word " becomes "word".
                val hasWhitespace = txt[if (!startIndexFound) st else et] <= ' '

                if (!startIndexFound) {
                    if (!hasWhitespace) {
                        startIndexFound = true
                    } else {
                        st++
                    }
                } else {
                    if (!hasWhitespace) {
                        break
                    }
                    et--
                }
            }
            return txt.subSequence(st, et + 1).toString()
        }
        return ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // After finish(), the item is still passed on to the superclass.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun answer(challenge: ChallengeEntry?) {
        var isRight = false
        if (challenge != null) {
            // Only the answer values are compared, so any board entry with the same answer text is
            // counted as right.
            isRight = challenge.answer == challenges[position].answer
        }
        challenges[position].status = if (isRight) ChallengeEntry.STATUS_CORRECT else ChallengeEntry.STATUS_INCORRECT
        adapter.answer(challenges[position])
        incorrect += if (isRight) 0 else 1
        playAssetSound(if (isRight) "right_answer.mp3" else "wrong_answer.mp3", false)

        // nextQuestion has already advanced position, so the sound below belongs to the new
        // question. After the last answer position equals size, and a failed game has no next
        // question; the guard skips both.
        nextQuestion()
        if (position < challenges.size && !isGameFinished) {
            sound(challenges[position])
        }
    }

    private fun sound(entry: ChallengeEntry?) {
        // An id of 0 is treated as having no sound.
        if (entry == null || entry.id == 0) {
            return
        }
        var url = AppUtils.getExampleSoundUrl(this, lesson.level, lesson.id, entry.id)
        // A sound file that already exists on the device is played after a 300 ms delay, while the
        // remote fallback below is played immediately.
        if (File(url).exists()) {
            Handler().postDelayed({
                playURLSound(url)
            }, 300)
        } else {
            // The URL is built from the fixed key string and a file name made from the entry id.
            url = POROConfigs.getRelationSoundUrl(
                    this,
                    "cde4c3cffe3325227b74709b0736515ce708aac4927da6d2ec4eaf1c4d46ba0ded26066df523efa890e650268eeb11870a699b30f177ad4437e8192be5e80f71",
                    "${entry.id}.mp3"
            )
            playURLSound(url)
        }
    }

    override fun getAdView(): AdView? {
        // adView comes from the activity_mission layout through the synthetic view import.
        return adView
    }

}
