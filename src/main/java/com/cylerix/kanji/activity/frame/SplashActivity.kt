/*
 * Controls app start-up in three steps: the storage permission, then the default database, then a
 * route to the next screen. On API 23 and above, a missing WRITE_EXTERNAL_STORAGE grant first
 * triggers the system request. After any permission result, a further denial shows an explanation
 * dialog instead; Agree requests the permission again and Exit closes the screen. Once the
 * permission is held, the database is unzipped if its check fails. Then, after one second, the app
 * opens MainActivity when LanguageController.init returns true, or LanguageActivity otherwise.
 */
package com.cylerix.kanji.activity.frame

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.PrefUtil
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.MainActivity
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.controller.LanguageController
import com.cylerix.kanji.utils.DefaultDatabaseUtils

class SplashActivity : AbsActivity() {

    var dialog: MaterialDialog? = null

    /**
     * When false, a denied check launches the system permission request; when true, it shows this
     * screen's own dialog.
     */
    private var isDisallowed = false

    override fun isSuggest(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        checkPermiessions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This is set whatever the grant results were; if access was granted, the re-check goes
        // straight on to checkDataFile.
        isDisallowed = true
        AbsApp.isIgnorSuggestAnotherApp = true
        checkPermiessions()
    }

    private fun checkPermiessions() {
        // Below API 23, storage permission is granted at install time, so no runtime check is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkDataFile()
            } else {
                if (isDisallowed) {
                    askForPersmission()
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is not inspected; onRequestPermissionsResult simply runs
                        // this whole check again.
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                        return
                    }
                }
            }
        } else {
            checkDataFile()
        }
    }

    private fun checkDataFile() {
        // The database is unzipped only when checkDefaultDatabase returns false, so an existing
        // copy is kept.
        if (!DefaultDatabaseUtils.checkDefaultDatabase(this)) {
            DefaultDatabaseUtils.unzipDefaultDatabase(this)
        }

        checkLanguage()
    }

    private fun goHome() {
        // Passes the language value stored in preferences under this key, before the delayed
        // navigation starts.
        SuggestionController.getSuggest(this, PrefUtil.getString(this, "_J_GRAMMAR__PREF_NAME_LANGUAGE_"))
        // The Handler is created on the main thread, so the intent starts there after 1000 ms,
        // keeping the splash visible for about a second.
        Handler().postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }, 1000)
    }

    private fun checkLanguage() {
        // A true result means a language is already set, so the picker is skipped.
        if (LanguageController.init(this))
            goHome()
        else
            goLanguage()
    }

    private fun goLanguage() {
        Handler().postDelayed({
            val intent = Intent(this@SplashActivity, LanguageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }, 1000)
    }

    private fun askForPersmission() {
        // Any earlier dialog is closed first, so repeated denials do not stack dialogs.
        dismissDialog()

        dialog = MaterialDialog.Builder(this)
                .title(R.string.title_request_permission)
                .content(R.string.text_request_permission)
                .negativeText(R.string.exit)
                .negativeColorRes(R.color.material_grey_600)
                .positiveText(R.string.agree)
                .positiveColorRes(R.color.colorPrimary)
                .onPositive { _, _ ->
                    isDisallowed = false
                    // isDisallowed is reset before this call so the check shows the system request
                    // again rather than this dialog.
                    checkPermiessions()
                }
                .onNegative { _, _ -> finish() }
                .show()
    }

    private fun dismissDialog() {
        // Dismissing is skipped once the activity is closing, as reported by the base class.
        if (!isActivityClosed()) {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }
}
