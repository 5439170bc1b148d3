/*
 * Runs a timed kanji mission: the lesson's entries are built off the main thread and shuffled into
 * a grid, and the entries whose status is not none become the questions, asked one at a time.
 * nextQuestion advances position, checks whether the game is over and starts a countdown. A tap in
 * the grid or the end of the countdown calls answer, which scores the current question and calls
 * nextQuestion again. The fields challenges, position, incorrect and isGameFinished are shared by
 * these methods and reset together in start, which must run before answer or nextQuestion.
 */
package com.cylerix.kanji.activity.practice

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.SoundActivity
import com.cylerix.kanji.adapter.MissionKanjiAdapter2
import com.cylerix.kanji.config.AppConfigs
import com.cylerix.kanji.entry.ChallengeEntry
import com.cylerix.kanji.entry.KanjiEntry
import com.cylerix.kanji.entry.LessonEntry
import com.cylerix.kanji.listener.OnChallengeAnswer
import com.cylerix.kanji.utils.AppUtils
import com.cylerix.kanji.widget.AutoResizeTextView
import com.cylerix.kanji.widget.AutoResizeWithJFontTextView
import com.cylerix.kanji.widget.CountDownTimerPausable

import java.io.File
import java.util.Collections

import org.jetbrains.anko.doAsync

class MissionActivity2 : SoundActivity(), OnChallengeAnswer {
    override fun getAdView(): AdView? = findViewById(R.id.adView)
    override fun isPopupAds() = true
    override fun isSuggest() = false
    /**
     * Questions for the current round: the subset of boardEntries whose status is not STATUS_NONE,
     * kept in the shuffled board order.
     */
    private lateinit var challenges: ArrayList<ChallengeEntry>
    private lateinit var lesson: LessonEntry
    private lateinit var timer: CountDownTimerPausable
    /**
     * Starts true so onResume does not restart a timer before the first round begins; start sets
     * it false and both end screens set it true again.
     */
    private var isGameFinished = true
    private lateinit var adapter: MissionKanjiAdapter2
    /**
     * Index into challenges of the question being asked; start sets it to -1 so the first
     * nextQuestion lands on 0.
     */
    private var position: Int = 0
    /**
     * Milliseconds added to AppConfigs.MISSON_TIME for each question; 2000 when the intent carries
     * no value.
     */
    private var extra: Int = 0
    /**
     * Every cell shown in the grid, including entries that are never asked.
     */
    lateinit var boardEntries: ArrayList<ChallengeEntry>

    /**
     * Misses in the current round, counting both wrong picks and timeouts.
     */
    private var incorrect: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AbsApp.isIgnorSuggestAnotherApp = false
        setContentView(R.layout.activity_mission2)
        setupBannerAds()
        init()
        setup()
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission2")
    }

    private fun init() {
        // The lesson must come as a serializable extra; if it is absent, this non-null cast
        // throws.
        lesson = intent.getSerializableExtra("lesson") as LessonEntry
        extra = intent.getIntExtra("extra", 2000)
    }

    private fun setup() {
        // The toolbar title is blanked so only tvTitle shows the lesson name.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        findViewById<RoundCornerProgressBar>(R.id.progress)!!.progressBackgroundColor = ContextCompat.getColor(this, R.color.colorPrimary)
        findViewById<RoundCornerProgressBar>(R.id.progress)!!.progressColor = ContextCompat.getColor(this, R.color.md_white_1000)
        // nextQuestion replaces this maximum with each question's own duration before any
        // countdown runs.
        findViewById<RoundCornerProgressBar>(R.id.progress)!!.max = 2000 + 2000f

        findViewById<AutoResizeTextView>(R.id.tvTitle)!!.text = lesson.title

        findViewById<CardView>(R.id.tv_replay).setOnClickListener {
            replay()
        }

        getData()
    }

    override fun onPause() {
        super.onPause()
        if (::timer.isInitialized) {
            timer.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (::timer.isInitialized) {
            // Only a paused timer in an unfinished game is restarted, so returning after a result
            // screen leaves the timer stopped.
            if (timer.isPaused && !isGameFinished) {
                timer.start()
            }
        }
    }

    private fun getData() {
        // Entries are built on a background thread, and start touches views, so it is posted back
        // to the UI thread.
        doAsync {
            boardEntries = ChallengeEntry.generate(this@MissionActivity2, lesson.kanjis as ArrayList<KanjiEntry>, 2, lesson.id) as ArrayList<ChallengeEntry>
            runOnUiThread {
                start()
            }
        }
    }

    internal fun start() {
        // Shuffling before getChallenges randomises both the grid layout and the question order on
        // each round, replays included.
        Collections.shuffle(boardEntries)
        challenges = getChallenges()
        // Every question is reset to waiting, which also clears the previous round's results when
        // replay calls this.
        challenges.forEach { it.status = ChallengeEntry.STATUS_WAIT }
        findViewById<ProgressBar>(R.id.pb)!!.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rcv).layoutManager = GridLayoutManager(this, AppConfigs.MISSON_COL)
        // The activity is passed as the answer listener, so taps in the grid reach answer.
        adapter = MissionKanjiAdapter2(this, boardEntries, this)
        findViewById<RecyclerView>(R.id.rcv).adapter = adapter
        position = -1
        incorrect = 0
        isGameFinished = false
        adapter.setTouchable(true)
        findViewById<LinearLayout>(R.id.lnResult)!!.visibility = View.GONE
        nextQuestion()
    }

    private fun getChallenges(): ArrayList<ChallengeEntry> {
        val listReturn = arrayListOf<ChallengeEntry>()
        boardEntries.forEach { if (it.status != ChallengeEntry.STATUS_NONE) listReturn.add(it) }
        return listReturn
    }

    private fun nextQuestion() {
        // The previous countdown is cancelled first so its onFinish cannot answer a question that
        // has already been scored.
        if (::timer.isInitialized) timer.cancel()
        position += 1
        // All-answered is tested before the miss limit, so answering the final question ends in
        // success even when that answer brings incorrect up to the limit.
        if (isAllAnswered()) {
            missionSuccess()
            return
        }
        // An equality test is enough because incorrect rises by one per answer and the round ends
        // as soon as it reaches the limit.
        if(incorrect == AppConfigs.MISSON_INCORRECT_LIMIT) {
            missionFail()
            return
        }
        findViewById<AutoResizeWithJFontTextView>(R.id.tvQuestion)!!.text = format(challenges[position].question)
        // Each question gets a little less time than the one before
        findViewById<RoundCornerProgressBar>(R.id.progress)!!.max = (AppConfigs.MISSON_TIME + extra).toFloat() - Math.round(position * (2000f / count()))
        // Duration is MISSON_TIME + extra minus the rounded value of position * 2000 / count. With
        // 10 questions, index 3 loses 600 ms and the last question loses 1800 ms, so the cut stays
        // below 2000 ms. Ticks every 100 ms drive the progress bar.
        timer = object : CountDownTimerPausable((AppConfigs.MISSON_TIME + extra).toLong() - Math.round(position * (2000f / count())), 100) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<RoundCornerProgressBar>(R.id.progress)!!.progress = millisUntilFinished.toFloat()
            }

            override fun onFinish() {
                findViewById<RoundCornerProgressBar>(R.id.progress)!!.progress = 0f
                // Running out of time counts as a wrong answer and goes through the same path as a
                // tap.
                answer(null)
            }
        }.start()
    }

    private fun isAllAnswered(): Boolean {
        // With no questions nothing is waiting, so the first nextQuestion reports success at once.
        challenges.forEach {
            if (it.status == ChallengeEntry.STATUS_WAIT)
                return false
        }
        return true
    }

    private fun count() = challenges.size

    private fun missionSuccess() {
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission2 -> Success")
        isGameFinished = true
        adapter.setTouchable(false)

        // Grows the result image horizontally from zero width at its left edge, because this
        // constructor pivots at the origin.
        val anim = ScaleAnimation(
                0f, 1f, // Start and end values for the X axis scaling
                1f, 1f) // Start and end values for the Y axis scaling
        anim.setDuration(300)

        findViewById<ImageView>(R.id.ivResult)!!.setImageResource(R.drawable.img_challenge_complete)
        findViewById<LinearLayout>(R.id.lnResult)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivResult)!!.startAnimation(anim)
        playAssetSound("victory.mp3", false)
    }

    private fun missionFail() {
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Mission2 -> Fail")
        isGameFinished = true
        // Same end-of-round steps as missionSuccess, but with the fail sound and image.
        playAssetSound("game_over.mp3", false)
        adapter.setTouchable(false)
        val anim = ScaleAnimation(
                0f, 1f, // Start and end values for the X axis scaling
                1f, 1f) // Start and end values for the Y axis scaling
        anim.setDuration(300)

        findViewById<ImageView>(R.id.ivResult)!!.setImageResource(R.drawable.img_challenge_fail)
        findViewById<LinearLayout>(R.id.lnResult)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivResult)!!.startAnimation(anim)
    }

    internal fun replay() {
        start()
    }

    /**
     * Keeps only the text before the first slash and removes parenthesised parts, so "kawa
     * (river)/sen" becomes "kawa".
     */
    private fun format(format: String): String {
        if (TextUtils.isEmpty(format)) return ""

        val parts = format.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // The trim predicate drops spaces and any control characters at both ends.
        return parts[0].replace("\\(.*?\\)".toRegex(), "").trim { it <= ' ' }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home)
            finish()
        // Home closes the screen, but the event is still passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    override fun answer(challenge: ChallengeEntry?) {
        // A null challenge, sent by the timer, is always wrong; otherwise the two answer texts are
        // compared.
        val isCorrect = challenge != null && challenge.answer == challenges[position].answer
        challenges[position].status = if (isCorrect) ChallengeEntry.STATUS_CORRECT else ChallengeEntry.STATUS_INCORRECT
        // The adapter gets the current question after its status has been set to correct or
        // incorrect.
        adapter.answer(challenges[position])
        incorrect += if (isCorrect) 0 else 1
        playAssetSound(if (isCorrect) "right_answer.mp3" else "wrong_answer.mp3", false)
        nextQuestion()
        // After the last answer, position equals the list size, so this guard keeps the index in
        // range; a failed game has no next question.
        if(challenges.size > position && !isGameFinished)
            sound(challenges[position])
    }

    private fun sound(challenge: ChallengeEntry?) {
        // Entries with id 0 play no sound.
        if(challenge == null || challenge.id == 0)
            return
        val sound = AppUtils.getExampleSoundUrl(this, lesson.level, lesson.id, challenge.id)
        // A local file is played after a 300 ms delay on the calling thread's looper; otherwise
        // the sound is requested by a URL built from the entry id.
        if (File(sound).exists()) {
            Handler().postDelayed({
                playURLSound(sound)
            }, 300)
        } else
            playURLSound(POROConfigs.getRelationSoundUrl(this,
                    "cde4c3cffe3325227b74709b0736515ce708aac4927da6d2ec4eaf1c4d46ba0ded26066df523efa890e650268eeb11870a699b30f177ad4437e8192be5e80f71",
                    "${challenge.id}.mp3"))
    }
}
