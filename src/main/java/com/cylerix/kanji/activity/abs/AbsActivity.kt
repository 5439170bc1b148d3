/*
 * Base activity that applies the stored language to the context, slides screens in from the left
 * and out to the right, and tints the status bar with the primary color.
 */
package com.cylerix.kanji.activity.abs

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.google.android.gms.ads.AdView
import com.jaeger.library.StatusBarUtil
import com.cylerix.kanji.R
import com.cylerix.kanji.controller.LanguageController
import com.cylerix.kanji.widget.MyContextWrapper
import spencerstudios.com.bungeelib.Bungee

abstract class AbsActivity : AdsActivity() {
    override fun attachBaseContext(newBase: Context) {
        // Wrapping here, before any resources load, makes every subclass resolve strings in that
        // language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, LanguageController.get(newBase).code))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this@AbsActivity

        Bungee.swipeLeft(context)
        StatusBarUtil.setColor(this, ContextCompat.getColor(context, R.color.colorPrimary))
    }
    override fun getAdView(): AdView? {
        // With null, setupBannerAds skips loading; subclasses with a banner override this.
        return null
    }


    fun isActivityClosed(): Boolean{
        return isFinishing || isDestroyed
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Bungee.slideRight(this)
    }

    override fun finish() {
        super.finish()
        Bungee.slideRight(this)
    }
}
