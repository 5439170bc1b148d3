/*
 * Drives a settings screen that opens mail, store, share, rating and language screens and manages
 * sound data downloads for each level. setup wires the click handlers, then checkDownload
 * refreshes the five level rows in the background. Tapping a row whose data is missing opens a
 * confirmation dialog through download. Confirming makes checkDataForDownload show a progress
 * dialog, and downloadFile fetches the archive with retries. The single dialog field is shared by
 * the confirmation and progress dialogs, while trytime is shared across the retry chain and reset
 * before each new download.
 */
package com.cylerix.kanji.activity.frame

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ShareCompat
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.def.AbsFirebaseDefs.KEY
import com.cylerix.jporolibs.def.AbsFirebaseDefs.NAME
import com.cylerix.jporolibs.restful.DownloadProgressListener
import com.cylerix.jporolibs.restful.RestfulController
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.config.Def
import com.cylerix.kanji.controller.LanguageController
import com.cylerix.kanji.entry.Level
import com.cylerix.kanji.utils.AppUtils
import com.cylerix.kanji.utils.EncryptionUtils

import kotlinx.android.synthetic.main.activity_settings.*

import org.jetbrains.anko.doAsync

import spencerstudios.com.bungeelib.Bungee

class SettingActivity : AbsActivity(), DownloadProgressListener {

    /**
     * Holds one dialog at a time, either the download prompt or the progress dialog; it is
     * lateinit, so the dismissal paths check isInitialized before touching it.
     */
    private lateinit var dialog: MaterialDialog
    /**
     * Attempt counter for the current download, reset to 0 in checkDataForDownload and incremented
     * on every entry to downloadFile.
     */
    private var trytime = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        init()
        setup()
    }

    private fun init() {

    }

    private fun downloadFile(level: Level) {
        // Counting before the check means a fresh download, with trytime at 0, starts requests on
        // the first and second entries and stops on the third, when trytime reaches 3.
        trytime++
        // Give up after the third attempt
        if (trytime == 3) {
            if (::dialog.isInitialized) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            Toast.makeText(this, R.string.alert_cant_download_data, Toast.LENGTH_SHORT).show()
            // Refreshes the row so its bar is hidden and its icon and click action match whatever
            // is on disk.
            setupDownloaded(level)
        } else {
            // The token for the level is decrypted from Def.TOKENS at index level.value, and the
            // archive name is "N" plus that value, e.g. "N3". Progress goes to this activity's
            // update, and the result arrives in the Handler, which is built without a Looper and
            // so runs on the calling thread's looper.
            RestfulController.downloadZip(this, EncryptionUtils.decrypt(Def.TOKENS[level.value]), AppUtils.getExampleSoundDir(this), "N" + level.value, this, Handler(Handler.Callback {
                // Only a message whose obj is Boolean true counts as success; a closed activity, a
                // null message or obj, or false all fall through to the retry below.
                if (!isActivityClosed() && it != null && it.obj != null) {
                    if (it.obj as Boolean) {
                        if (::dialog.isInitialized && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> Downloaded")
                        // Redraws the row in its downloaded state, so tapping it now shows a toast
                        // instead of asking to download.
                        setupDownloaded(level)
                        return@Callback false
                    }
                }
                // Failed: switch to another endpoint and try again
                POROConfigs.switchEndpoint()
                // Recursive retry; the chain ends when a download succeeds or trytime reaches 3.
                downloadFile(level)
                return@Callback false
            }))
        }
    }

    private fun dismissDialog() {
        // Avoids touching the dialog after the activity has closed or before the lateinit field is
        // first assigned.
        if (!isActivityClosed() && ::dialog.isInitialized) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun setup() {
        setupToolbar()

        btn_email.setOnClickListener {
            (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "SETTINGS -> Email")
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/html"
            // EXTRA_EMAIL takes an array of recipients rather than a single string.
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mail.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            intent.putExtra(Intent.EXTRA_TEXT, "")
            startActivity(Intent.createChooser(intent, getString(R.string.text_send_mail)))
        }

        ln_playstore.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")))
            (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> PORO")
        }

        ln_share.setOnClickListener {
            (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> Share")
            // Shares a store link built from this app's own package name.
            ShareCompat.IntentBuilder.from(this@SettingActivity)
                    .setType("text/plain")
                    .setChooserTitle("Chooser title")
                    .setText("http://play.google.com/store/apps/details?id=" + packageName)
                    .startChooser()
        }

        ln_ratting.setOnClickListener {
            SuggestionController.showRating(this, false, true)
            (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> Rate")
        }

        ln_language.setOnClickListener {
            (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> Language")
            startActivity(Intent(this, LanguageActivity::class.java))
        }

        // Shows the icon of the language that LanguageController returns for this context.
        val language = LanguageController.get(this)
        iv_language.setImageResource(language.icon)
        // Runs after the click handlers are wired, so the download rows get their state last.
        checkDownload()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            Bungee.slideRight(this)
        }
        // The item is still passed to super after the home case is handled.
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun checkDownload() {
        // isDataDownloaded runs off the main thread here; setupDownloaded posts its view changes
        // back with runOnUiThread.
        doAsync {
            setupDownloaded(Level.N5)
            setupDownloaded(Level.N4)
            setupDownloaded(Level.N3)
            setupDownloaded(Level.N2)
            setupDownloaded(Level.N1)
        }
    }

    private fun checkDataForDownload(level: Level) {
        // Data already on disk: the row is refreshed and no dialog is shown.
        if (AppUtils.isDataDownloaded(this, level.value)) {
            setupDownloaded(level)
        } else {
            // Dismisses any dialog still showing before the field is overwritten, so the old
            // instance is not left on screen with no reference to it.
            dismissDialog()
            // The maximum of 100 matches the percentage computed in update, and the dialog is not
            // cancelable, so it stays up while retries run.
            dialog = MaterialDialog.Builder(this)
                    .progress(false, 100, false)
                    .title(R.string.title_download_sound)
                    .content(R.string.text_download_sound)
                    .progressNumberFormat("%1d/%2d")
                    .cancelable(false)
                    .widgetColorRes(R.color.md_green_900)
                    .show()
            dialog.setProgress(0)
            // Gives each download the user starts the full retry count.
            trytime = 0
            downloadFile(level)
        }
    }

    private fun setupDownloaded(level: Level) {
        // Any level other than N5 to N1 falls back to the N5 views.
        val ivDownload: ImageView? = when (level) {
            Level.N5 -> ivDownloadN5
            Level.N4 -> ivDownloadN4
            Level.N3 -> ivDownloadN3
            Level.N2 -> ivDownloadN2
            Level.N1 -> ivDownloadN1
            else -> ivDownloadN5
        }

        val lnDownload: LinearLayout? = when (level) {
            Level.N5 -> lnDownloadN5
            Level.N4 -> lnDownloadN4
            Level.N3 -> lnDownloadN3
            Level.N2 -> lnDownloadN2
            Level.N1 -> lnDownloadN1
            else -> lnDownloadN5
        }

        val bar: ProgressBar? = when (level) {
            Level.N5 -> pbDownloadN5
            Level.N4 -> pbDownloadN4
            Level.N3 -> pbDownloadN3
            Level.N2 -> pbDownloadN2
            Level.N1 -> pbDownloadN1
            else -> pbDownloadN5
        }

        if (ivDownload != null && lnDownload != null) {
            // Read once at this point, off the main thread when called from checkDownload. The
            // click listener keeps this captured value, so the row changes state only when
            // setupDownloaded runs again.
            val downloaded = AppUtils.isDataDownloaded(this, level.value)
            runOnUiThread {
                bar!!.visibility = View.GONE
                ivDownload.setImageResource(if (downloaded) R.drawable.ic_checking else R.drawable.ic_download)
                // Replaces any earlier listener on the row rather than adding to it.
                lnDownload.setOnClickListener {
                    if (downloaded) {
                        Toast.makeText(this@SettingActivity, R.string.text_data_downloaded, Toast.LENGTH_SHORT).show()
                    } else {
                        download(level)
                    }
                }
            }
        }
    }

    private fun download(level: Level) {
        // Dismisses any dialog still showing before the field points at the new prompt.
        dismissDialog()
        dialog = MaterialDialog.Builder(this)
                .title(R.string.title_ask_download)
                .content(R.string.text_ask_download)
                .neutralText(R.string.text_later)
                .neutralColorRes(R.color.md_grey_600)
                .positiveText(R.string.text_download_all)
                .positiveColorRes(R.color.colorPrimary)
                .onPositive { dialog, which ->
                    (applicationContext as AbsApp).sendStatistics(NAME.APP_ACTION, KEY.APP_ACTION, "Settings -> Download")
                    // On confirm, the disk is checked again, which either refreshes the row or
                    // starts the progress dialog and download.
                    checkDataForDownload(level)
                }
                .show()
    }

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        // Listener callbacks may arrive off the main thread, so the dialog is updated only on the
        // UI thread; here it is the progress dialog assigned in checkDataForDownload.
        runOnUiThread {
            // Multiply before dividing so integer division keeps the percentage, e.g. 512 of 2048
            // bytes gives 51200 / 2048 = 25.
            // An unknown or zero length shows no progress.
            val progress = if (contentLength > 0) (100 * bytesRead / contentLength).toInt() else 0
            dialog.setProgress(progress)
            if (done) {
                // Once the download reports done, the content switches to the processing message
                // while the file is handled.
                dialog.setContent(R.string.title_process_file)
            }
        }
    }
}
