package com.cylerix.kanji.activity.abs

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.util.AppUtils

abstract class AdsActivity : AbsAdsActivity() {



    companion object {
        /**
         * Kept in the companion object, so all activities share one interstitial instead of
         * loading one per screen.
         */
        var mInterstitialAd: InterstitialAd? = null

        private fun loadAds(context: Context) {
            // After a purchase no interstitial is created or requested; mInterstitialAd stays null
            // and popupNow returns false.
            if (!AppUtils.isPurchased(context)) {
                if (mInterstitialAd == null) {
                    mInterstitialAd = InterstitialAd(context)
                    mInterstitialAd!!.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                    mInterstitialAd!!.adListener = object : AdListener() {
                        override fun onAdFailedToLoad(errorCode: Int) {
                            // Code to be executed when an ad request fails.
                        }

                        // Starts loading the next ad as soon as one is closed, so a later popupNow
                        // need not wait for another activity to start.
                        override fun onAdClosed() {
                            // Code to be executed when when the interstitial ad is closed.
                            mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                        }
                    }
                }

                if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
                    mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                }
            }
        }
    }

    protected abstract fun getAdView(): AdView?

    override fun isPopupAds(): Boolean {
        return false
    }

    override fun isSuggest(): Boolean {
        return false
    }

    /**
     * Returns true only when an ad had finished loading and was shown; false if none is ready or
     * none was ever created.
     */
    override fun popupNow(): Boolean {
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
                return true
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every activity start; the null check in loadAds keeps it to a single
        // InterstitialAd instance.
        loadAds(this)
    }

    /**
     * Call once the layout holding the AdView from getAdView has been set.
     */
    fun setupBannerAds() {
        val adView = getAdView()

        if (!AppUtils.isPurchased(this) && adView != null) {
            val adRequest = AdRequest.Builder().build()

            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    adView.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    // Code to be executed when an ad request fails.
                    adView.visibility = View.GONE
                }

                override fun onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                override fun onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                override fun onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            }

            adView.loadAd(adRequest)
        }
    }
}
