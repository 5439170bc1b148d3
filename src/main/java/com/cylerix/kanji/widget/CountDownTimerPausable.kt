package com.cylerix.kanji.widget

import android.os.CountDownTimer

/**
 * A CountDownTimer that can pause and go on from the time left.
 */
abstract class CountDownTimerPausable(private val millisInFuture: Long, private val countDownInterval: Long) {
    private var millisLeft = millisInFuture
    private var timer: CountDownTimer? = null

    /**
     * True before the first start and after pause; a cancelled or finished timer is not paused.
     */
    var isPaused = true
        private set

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    fun start(): CountDownTimerPausable {
        if (isPaused) {
            isPaused = false
            timer = object : CountDownTimer(millisLeft, countDownInterval) {
                override fun onTick(millisUntilFinished: Long) {
                    millisLeft = millisUntilFinished
                    this@CountDownTimerPausable.onTick(millisUntilFinished)
                }

                override fun onFinish() {
                    millisLeft = 0
                    this@CountDownTimerPausable.onFinish()
                }
            }.start()
        }
        return this
    }

    fun pause() {
        if (!isPaused && millisLeft > 0) {
            timer?.cancel()
            isPaused = true
        }
    }

    fun cancel() {
        timer?.cancel()
        isPaused = false
        millisLeft = millisInFuture
    }
}
