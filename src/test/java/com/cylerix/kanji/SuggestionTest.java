/*
 * Fetches suggestions for English and then Vietnamese from the server. The SuggestionBar's adapter
 * must hold the first list and then have it replaced by the second. The test then works the
 * suggestion popup. After the rating has been asked, back press shows it, and install opens the
 * store page and finishes the activity. With every show count at 4 the popup offers never, which
 * stores the flag, and cancel closes it. named maps the title shown in a popup back to an entry of
 * the adapter's list.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cylerix.jporolibs.adapter.ApplicationAdapter;
import com.cylerix.jporolibs.entry.ApplicationEntry;
import com.cylerix.jporolibs.layout.SuggestionBar;
import com.cylerix.jporolibs.suggestion.SuggestionController;
import com.cylerix.kanji.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Suggestions fetched for the language, listed by SuggestionBar and offered by the popup. */
public class SuggestionTest extends AppTest {
    @Test
    public void fetchedSuggestionsAreListedAndOffered() throws Exception {
        MainActivity main = start(MainActivity.class); // shows the rating first
        SuggestionController.INSTANCE.getSuggest(app, "en");
        // The callback is ignored; the returned list's size is polled until all three entries have
        // arrived.
        waitFor(() -> SuggestionController.INSTANCE.getSuggestApplication(list -> { }).size() == 3);
        // The bar is built in code with null attributes, and its picker adapter is kept across the
        // language change so the test can see the list replaced.
        SuggestionBar bar = new SuggestionBar(main, null);
        ApplicationAdapter apps = (ApplicationAdapter) ((RecyclerView) bar.findViewById(R.id.picker)).getAdapter();
        assertEquals("Grammar Drills", apps.getApps().get(0).getName());
        SuggestionController.INSTANCE.getSuggest(app, "vi"); // the language changed: the list is replaced
        waitFor(() -> {
            try { // the list is updated on the HTTP client's thread
                // Any exception while the list is empty or being swapped counts as not ready yet.
                return apps.getApps().get(0).getName().equals("Luyện ngữ pháp") && apps.getItemCount() == 3;
            } catch (RuntimeException e) {
                return false;
            }
        });

        main.onBackPressed(); // rating already asked: the suggestion popup instead of closing
        View popup = popup();
        // The title is looked up in the current list, so the offered app must come from the
        // Vietnamese suggestions.
        ApplicationEntry offered = named(apps, text(popup, R.id.tvTitle));
        // The first showing has no never option.
        assertEquals(View.GONE, popup.findViewById(R.id.vNever).getVisibility());
        popup.findViewById(R.id.cdrInstall).performClick();
        assertEquals("market://details?id=" + offered.getId(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Install closes the popup and also finishes MainActivity, since the popup came from back
        // press.
        assertTrue(main.isFinishing());

        for (ApplicationEntry entry : apps.getApps()) {
            // With count 4 for every app, whichever app is chosen is on its fifth showing.
            prefs().edit().putInt("_show_time_" + entry.getId(), 4).commit();
        }
        // suggest returns true when it shows the popup.
        assertTrue(SuggestionController.INSTANCE.suggest(main, false));
        popup = popup(); // the fifth showing offers "never"
        offered = named(apps, text(popup, R.id.tvTitle));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.vNever).getVisibility());
        popup.findViewById(R.id.vNever).performClick();
        assertTrue(prefs().getBoolean("_never_" + offered.getId(), false));

        // After never on one app the others are still eligible, so a popup shows again.
        SuggestionController.INSTANCE.suggest(main, false);
        popup().findViewById(R.id.ivCancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View popup() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getCustomView();
    }

    private static ApplicationEntry named(ApplicationAdapter apps, String name) {
        for (ApplicationEntry entry : apps.getApps()) {
            if (entry.getName().equals(name)) return entry;
        }
        throw new AssertionError(name + " is not a Vietnamese suggestion");
    }
}
