/*
 * Acts as the home screen. It routes taps to other screens and sends the chosen level to
 * LevelDetailActivity as the "level" extra. It also offers the remove-ads purchase and chains
 * rating, suggestion and popup-ad prompts on resume, on back press and from the purchase popup.
 * The isShowSuggestNextResume flag links removeAds and onResume, so that returning from the
 * purchase flow skips the prompts exactly once. The purchase state decides whether the remove-ads
 * card is shown at startup, and purchased hides it again right away.
 */
package com.cylerix.kanji.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.cylerix.jporolibs.suggestion.SuggestionController
import com.cylerix.jporolibs.util.AppUtils
import com.cylerix.jporolibs.util.DeviceUtils
import com.cylerix.kanji.R
import com.cylerix.kanji.activity.abs.AbsActivity
import com.cylerix.kanji.activity.frame.SettingActivity
import com.cylerix.kanji.activity.radical.RadicalActivity
import com.cylerix.kanji.layout.PurchasePopupLayout
import com.cylerix.kanji.listener.PurchasePopupListener

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AbsActivity(), PurchasePopupListener {
    // Cleared only by removeAds just before purchase; onResume consumes it, skipping one round of
    // prompts and then setting it back to true.
    private var isShowSuggestNextResume = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Version -> 2.0.8")

        setupBannerAds()
        init()
        setup()
    }


    private fun setup() {
        setupToolbar()
        setupPurchase()
        frvN5.setOnClickListener { view -> levelClicked(view) }
        frvN4.setOnClickListener { view -> levelClicked(view) }
        frvN3.setOnClickListener { view -> levelClicked(view) }
        frvN2.setOnClickListener { view -> levelClicked(view) }
        frvN1.setOnClickListener { view -> levelClicked(view) }
        tvRadical.setOnClickListener { view ->
            val intent = Intent(this, RadicalActivity::class.java)
            startActivity(intent)
        }
        tvDictionary.setOnClickListener { view ->
            val intent = Intent(this, DictionaryActivity::class.java)
            startActivity(intent)
        }
        tvLearning.setOnClickListener { view ->
            val intent = Intent(this, LearningActivity::class.java)
            startActivity(intent)
        }
        iv_settings.setOnClickListener { view ->
            val intent = Intent(this, SettingActivity::class.java)
            startActivity(intent)
        }
        iv_favorite.setOnClickListener { view ->
            val intent = Intent(this, FavoriteActivity::class.java)
            startActivity(intent)
        }
        lnVocaApp.setOnClickListener { view -> goApp(view) }
        lnKanjiApp.setOnClickListener { view ->
            goApp(view)
        }
    }

    private fun goApp(view: View) {
        // lnVocaApp selects the first package and every other view, here lnKanjiApp, selects the
        // second.
        val packageName = if (view.id == R.id.lnVocaApp) "com.cylerix.jvocaflashcard" else "com.cylerix.jconversation"
        // An installed app is launched through its launch intent; otherwise an ACTION_VIEW intent
        // opens the store listing, built from the same package name.
        if (DeviceUtils.isPackageInstalled(this, packageName)) {
            startActivity(packageManager.getLaunchIntentForPackage(packageName));
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "HOME -> Open " + if (view.id == R.id.lnVocaApp) "VOCA" else "KANJI")
        } else {
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "HOME -> Go " + if (view.id == R.id.lnVocaApp) "VOCA" else "KANJI")
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    private fun setupPurchase() {
        // The card is hidden if either purchase check reports a purchase, and its click listener
        // is attached only when the card is visible.
        if (AppUtils.isPurchased(this) || isPurchased()) {
            cdr_remove_ads.visibility = View.GONE
        } else {
            cdr_remove_ads.visibility = View.VISIBLE
            iv_remove_ads.setOnClickListener { view -> removeAds() }
        }
    }

    private fun levelClicked(view: View) {
        val intent = Intent(this, LevelDetailActivity::class.java)

        // Starts at 5 because frvN5 has no branch below, so frvN5 and any unlisted view give level
        // 5, while frvN3, for example, gives 3.
        var level = 5
        when (view.id) {
            R.id.frvN1 -> level = 1
            R.id.frvN2 -> level = 2
            R.id.frvN3 -> level = 3
            R.id.frvN4 -> level = 4
        }

        // The key must match the one LevelDetailActivity.init reads.
        intent.putExtra("level", level)
        startActivity(intent)

    }

    private fun init() {

    }

    override fun onResume() {
        super.onResume()
        // A resume right after removeAds only resets the flag and returns, so no prompt appears
        // over the purchase result.
        if (!isShowSuggestNextResume) {
            isShowSuggestNextResume = true
            return
        }
        // The rating prompt comes first; only if it does not show is the suggestion shown, with a
        // PurchasePopupLayout whose listener is this activity, which routes to continueWithAds and
        // dismiss.
        if (!SuggestionController.showRating(this, false)) {
            showSuggest(false, true, PurchasePopupLayout(this, this))
        }
    }

    // Purchase popup callback that tries each step only if the one before returned false: rating,
    // then suggestion, then popup ads.
    override fun continueWithAds() {
        if (!SuggestionController.showRating(this, false)) {
            if (!showSuggest(false, true)) {
                showPopupAds(true)
            }
        }
    }

    // The activity finishes only when neither the rating nor the suggestion is shown; if either
    // appears, this back press just displays it.
    override fun onBackPressed() {
        if (!SuggestionController.showRating(this, true)) {
            if (!showSuggest(true, true)) {
                showPopupAds(true)
                super.onBackPressed()
            }
        }
    }

    fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
    }

    override fun getAdView(): AdView? {
        return adView
    }

    override fun isSuggest(): Boolean {
        return false
    }

    private fun removeAds() {
        // Must be set before purchase() so the resume that follows the purchase flow skips the
        // prompts.
        isShowSuggestNextResume = false
        purchase()
    }

    override fun getPurchaseID(): String {
        return "remove_ads_1"
    }

    override fun getPurchaseLicenseKey(): String? {
        return "YOUR_LICENSE_KEY"
    }

    // Hides the banner and the remove-ads card at once and records the purchase through AppUtils,
    // the same helper setupPurchase checks on later launches.
    override fun purchased() {
        adView.visibility = View.GONE
        cdr_remove_ads.visibility = View.GONE
        AppUtils.purchased(this)
    }

    // Called from the purchase popup to close the dialog that SuggestionController opened.
    override fun dismiss() {
        SuggestionController.dismissDialog()
    }
}
