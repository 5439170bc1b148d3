/*
 * Exercises the main screen's cards, links and popups. Suggestions are loaded first so the
 * back-press popup has content, then each level card, link and store row is tapped and the intent
 * it starts is checked. popup reads the custom view of the latest MaterialDialog to tell which
 * popup is open: rating on start, purchase after a pause and resume, then the suggest popup before
 * the screen finishes on back. The second test taps remove-ads and checks that the card stays
 * until the purchase flag is set.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerix.jporolibs.layout.*;
import com.cylerix.jporolibs.suggestion.SuggestionController;
import com.cylerix.jporolibs.util.AppUtils;
import com.cylerix.kanji.activity.*;
import com.cylerix.kanji.activity.frame.SettingActivity;
import com.cylerix.kanji.activity.radical.RadicalActivity;
import com.cylerix.kanji.layout.PurchasePopupLayout;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The main screen's cards, links and popups; the purchase check stays unpaid. */
public class MainScreenTest extends AppTest {
    private static View popup() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
    }

    private Intent click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Returns the intent the tap started; if none was started it is null, and the caller fails
        // on getComponent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainScreenOpensLevelsLinksStoreAndPopups() throws Exception {
        // Suggestions are requested in English and awaited before the activity starts, so the main
        // screen finds a non-empty list.
        SuggestionController.INSTANCE.getSuggest(app, "en");
        waitFor(() -> !SuggestionController.INSTANCE.getSuggestApplication(apps -> { }).isEmpty());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first popup shown after setup is the rating layout.
        assertTrue(popup() instanceof RatingLayout);

        int[] levels = {R.id.frvN1, R.id.frvN2, R.id.frvN3, R.id.frvN4, R.id.frvN5};
        for (int i = 0; i < levels.length; i++) {
            Intent next = click(main, levels[i]);
            assertEquals(LevelDetailActivity.class.getName(), next.getComponent().getClassName());
            // The N1 to N5 cards pass level numbers 1 to 5 in that order.
            assertEquals(i + 1, next.getIntExtra("level", 0));
        }
        int[] links = {R.id.tvRadical, R.id.tvDictionary, R.id.tvLearning, R.id.iv_settings, R.id.iv_favorite};
        Class<?>[] screens = {RadicalActivity.class, DictionaryActivity.class, LearningActivity.class,
                SettingActivity.class, FavoriteActivity.class};
        for (int i = 0; i < links.length; i++) {
            assertEquals(screens[i].getName(), click(main, links[i]).getComponent().getClassName());
        }
        // Each store row's intent data is this prefix followed by its app's package suffix.
        String store = "https://play.google.com/store/apps/details?id=com.cylerix.";
        assertEquals(store + "jvocaflashcard", click(main, R.id.lnVocaApp).getDataString());
        assertEquals(store + "jconversation", click(main, R.id.lnKanjiApp).getDataString());

        // Pausing and resuming brings up the purchase popup next.
        controller.pause().resume();
        assertTrue(popup() instanceof PurchasePopupLayout);
        main.onBackPressed();
        // The first back press swaps in the suggest popup instead of leaving, and only the second
        // one finishes.
        assertTrue(popup() instanceof SuggestPopupLayout);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void removeAdsCardStaysUntilPaid() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.iv_remove_ads).performClick();
        // Idling lets the work posted by the tap run; the purchase is still unpaid, so the card
        // stays visible.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cdr_remove_ads).getVisibility());
        assertFalse(AppUtils.INSTANCE.isPurchased(app));

        // After the purchase flag is set, a newly started main screen hides the card.
        AppUtils.INSTANCE.purchased(app);
        assertEquals(View.GONE, start(MainActivity.class).findViewById(R.id.cdr_remove_ads).getVisibility());
    }
}
