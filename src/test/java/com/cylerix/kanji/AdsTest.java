package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.cylerix.jporolibs.util.AppUtils;
import com.cylerix.kanji.activity.abs.AdsActivity;
import com.cylerix.kanji.activity.radical.RadicalActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import org.junit.Test;

/** Banner and interstitial requested through the ad client; none once the app is purchased. */
public class AdsTest extends AppTest {
    @Test
    public void adsAreRequestedAndTheFailedBannerHidden() {
        RadicalActivity screen = start(RadicalActivity.class);
        AdView banner = screen.findViewById(R.id.adView);
        InterstitialAd interstitial = AdsActivity.Companion.getMInterstitialAd();
        assertTrue(banner.isLoading());
        assertTrue(interstitial.isLoading());
        // No ad loads here; the client's failure (after ~60 s, once its workers, which earlier
        // tests may hold, are free) is handed to the app's listener directly.
        banner.setVisibility(View.VISIBLE);
        banner.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(interstitial.isLoaded());
        assertFalse(screen.showPopupAds(true, false));
    }

    @Test
    public void nothingIsRequestedOncePurchased() {
        AppUtils.INSTANCE.purchased(app);
        RadicalActivity screen = start(RadicalActivity.class);
        AdView banner = screen.findViewById(R.id.adView);
        assertFalse(banner.isLoading());
        assertNull(banner.getAdListener());
        assertNull(AdsActivity.Companion.getMInterstitialAd());
        assertEquals(View.GONE, banner.getVisibility());
    }
}
