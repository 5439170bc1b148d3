/*
 * Plays short sounds from the app's assets or from a URL through one MediaPlayer field, releasing
 * the previous player before each new one. URL sounds are prepared on a background AsyncTask,
 * which reports through the soundPrepared and soundPrepareError hooks that subclasses may
 * override. killMediaPlayer and the task's swap and start steps share the activity's lock. Leaving
 * the foreground cancels the task and releases the player.
 */
package com.cylerix.kanji.activity.abs

import android.media.MediaPlayer
import android.os.AsyncTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

abstract class SoundActivity : AbsActivity() {

    /**
     * Replaced on every play; after killMediaPlayer it still points at the released player until
     * the next sound.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var task: PlayUrlTask

    /**
     * Playback always stops when the activity leaves the foreground, and a stream still preparing
     * does not start; nothing here restarts it.
     */
    override fun onPause() {
        super.onPause()
        if (::task.isInitialized) {
            task.cancel(true)
        }
        killMediaPlayer()
    }

    @Synchronized
    fun killMediaPlayer() {
        if (::mediaPlayer.isInitialized) {
            try {
                mediaPlayer.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun soundPrepareError(error:String) {
    }

    open fun soundPrepared() {
    }

    /**
     * isRespeat turns on looping; any failure, such as a missing asset, is swallowed and no sound
     * plays.
     */
    fun playAssetSound(sound: String, isRespeat: Boolean) {
        try {
            killMediaPlayer()
            mediaPlayer = MediaPlayer()

            val afd = assets.openFd("sound/" + sound)
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
            mediaPlayer.prepare()
            mediaPlayer.setVolume(1f, 1f)
            mediaPlayer.isLooping = isRespeat
            mediaPlayer.start()
        } catch (e: Exception) {

        }


    }

    /**
     * An earlier task still running is cancelled; its worker then releases its own player instead
     * of starting it.
     */
    fun playURLSound(url: String) {

        if (::task.isInitialized) {
            if (task.isRunning) {
                task.cancel(true)
            }
        }

        task = PlayUrlTask(url)
        val blockingQueue = LinkedBlockingQueue<Runnable>(80)

        val threadPool = ThreadPoolExecutor(60, 80, 10,
            TimeUnit.SECONDS, blockingQueue)
        task.executeOnExecutor(threadPool)
        // The pool runs only this task, and its thread ends once the task is done.
        threadPool.shutdown()
    }

    inner class PlayUrlTask(val url: String) : AsyncTask<Any, Any, Any>() {

        /**
         * Set false only when preparation finishes without an exception.
         */
        var isRunning = true

        override fun doInBackground(vararg params: Any): Any {
            try {
                // Release and replace under the same lock killMediaPlayer holds, so onPause cannot
                // release between the two.
                val player = synchronized(this@SoundActivity) {
                    killMediaPlayer()
                    mediaPlayer = MediaPlayer()
                    mediaPlayer
                }
                player.setDataSource(url)
                player.setOnPreparedListener {
                    soundPrepared()
                }
                player.setOnErrorListener { mp, what, extra ->
                    soundPrepareError("")
                    false
                }

                // Blocks this worker thread until the stream is ready.
                player.prepare()
                // A task cancelled meanwhile (the screen paused or another sound was played)
                // releases its player instead of starting it.
                synchronized(this@SoundActivity) {
                    if (isCancelled || player != mediaPlayer) player.release() else player.start()
                }

                isRunning = false
                cancel(true)
            } catch (e: Exception) {
                cancel(true)
            }

            return Any()
        }
    }


}
