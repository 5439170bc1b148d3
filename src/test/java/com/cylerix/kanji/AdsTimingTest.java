/*
 * Drives AbsAdsActivity's showSuggest and showPopupAds through Host, whose three switches the
 * tests flip between calls. The tests also place the last suggestion and last popup ad in the past
 * by writing the library's static fields through reflection. Each test then walks one gate at a
 * time: the screen switch, the purchase and ignore flags, the 90-second gap to the other kind of
 * popup, the interval since the same kind, and the countdown of actions. ago converts seconds into
 * a past wall-clock time; field, set and get reach the statics.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerix.jporolibs.AbsApp;
import com.cylerix.jporolibs.activity.AbsAdsActivity;
import com.cylerix.jporolibs.def.PORODefs;
import com.cylerix.jporolibs.suggestion.SuggestionController;
import com.cylerix.jporolibs.util.AppUtils;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** AbsAdsActivity's timing of the suggestion and the popup ad: countdown, windows, flags. */
public class AdsTimingTest extends AppTest {
    /** A library screen with its three switches set by the test. */
    public static class Host extends AbsAdsActivity {
        /**
         * Package-private, so a test can change them on the started activity between calls.
         */
        boolean suggest, popup, adReady;
        @Override public boolean isSuggest() { return suggest; }
        @Override public boolean isPopupAds() { return popup; }
        @Override public boolean popupNow() { return adReady; }
    }

    @Test
    public void showSuggestFollowsCountdownWindowsAndFlags() throws Exception {
        SuggestionController.INSTANCE.getSuggest(app, "en");
        // The suggestion must already be cached; waitFor pumps the main looper until the fetch
        // callback has stored three apps.
        waitFor(() -> SuggestionController.INSTANCE.getSuggestApplication(apps -> { }).size() == 3);
        Host host = start(Host.class);
        assertFalse(host.showSuggest(false, false, null)); // not a suggesting screen
        host.suggest = true;
        // flagged makes the call once while purchased and once while suggestions are ignored;
        // false means both states blocked it.
        assertFalse(flagged(() -> host.showSuggest(false, true, null)));
        set("lastPopupAds", ago(80));
        assertFalse(host.showSuggest(false, true, null)); // 90 s after a popup ad
        set("lastPopupAds", ago(100));
        // At 100 s after the last ad, the 90-second gap has passed. The suggestion shows and
        // resets the action countdown to 5, as checked next.
        assertTrue(host.showSuggest(false, true, null));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, get("actionConuntDown"));
        assertFalse(host.showSuggest(false, true, null)); // 5 minutes after a suggestion
        set("lastSuggestDate", ago(301));
        // With the 5-minute window passed, each unforced call only counts down: five calls take
        // the countdown from 5 to 0, and the sixth shows.
        for (int i = 0; i < 5; i++) {
            assertFalse(host.showSuggest(false, false, null)); // five actions go by first
        }
        assertTrue(host.showSuggest(false, false, null));

        set("lastSuggestDate", ago(301));
        View request = new View(host);
        // When a view is passed, the dialog shows that view, as the next line checks through the
        // dialog's custom view.
        assertTrue(host.showSuggest(false, true, request)); // the purchase request instead
        assertSame(request, ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView());
        // Showing the purchase request leaves lastSuggestDate where it was, still over 300 s old.
        assertTrue(get("lastSuggestDate") < ago(300));
    }

    @Test
    public void showPopupAdsFollowsCountdownWindowsAndFlags() throws Exception {
        Host host = start(Host.class);
        host.adReady = true;
        assertFalse(host.showPopupAds(false, false)); // not a popup screen
        host.popup = true;
        set("actionConuntDown", 2);
        // Without force, the call only counts down: 2 becomes 1 and nothing is shown.
        assertFalse(host.showPopupAds(false, false));
        assertEquals(1, get("actionConuntDown"));
        assertFalse(flagged(() -> host.showPopupAds(true, false)));
        set("lastSuggestDate", ago(80));
        assertFalse(host.showPopupAds(true, false)); // 90 s after a suggestion
        set("lastSuggestDate", ago(100));
        set("actionConuntDown", 0);
        set("lastPopupAds", ago(100));
        // With the countdown at zero, only time decides: 100 s after the last ad is short of the
        // 2-minute gap when unforced but past the 90 s a forced call needs.
        assertFalse(host.showPopupAds(false, false)); // 2 minutes between ads
        assertTrue(host.showPopupAds(true, false)); // 90 s when forced
        // A shown ad restarts the countdown at 5 and stamps lastPopupAds with the current time.
        assertEquals(5, get("actionConuntDown"));
        assertTrue(get("lastPopupAds") > ago(10));
        set("lastPopupAds", 0);
        host.adReady = false;
        assertFalse(host.showPopupAds(true, false)); // no ad ready
    }

    /** True if the call went through while purchased or while suggestions are ignored. */
    private boolean flagged(java.util.function.BooleanSupplier call) {
        AppUtils.INSTANCE.purchased(app);
        boolean shown = call.getAsBoolean();
        // commit removes the purchase before the second call runs. Clearing the ignore flag
        // afterwards stops it from blocking the rest of the test.
        prefs().edit().remove(PORODefs.PREF_NAME_PURCHASED).commit();
        AbsApp.Companion.setIgnorSuggestAnotherApp(true);
        shown |= call.getAsBoolean();
        AbsApp.Companion.setIgnorSuggestAnotherApp(false);
        return shown;
    }

    private static long ago(int seconds) {
        // The 1000L multiplier keeps the product a long.
        return System.currentTimeMillis() - seconds * 1000L;
    }

    /** The library's process-wide times of the last suggestion and ad, and its countdown. */
    private static Field field(String name) throws Exception {
        Field field = AbsAdsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(String name, long value) throws Exception {
        // Names starting with "action" denote int fields, so the value is narrowed and boxed as
        // Integer; Field.set rejects a Long for an int field. The null instance works because
        // these fields are static.
        field(name).set(null, name.startsWith("action") ? (Object) (int) value : (Object) value);
    }

    private static long get(String name) throws Exception {
        // Going through Number lets int and long fields come back as one long.
        return ((Number) field(name).get(null)).longValue();
    }
}
