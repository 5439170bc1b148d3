/*
 * Checks how SuggestionEntry.getSuggestApp picks an app. Of seven entries, only heavy and light
 * are ever chosen, not those with zero weight, the never flag, the app's own package, an installed
 * package or an empty id. Over 2000 draws, the picks follow weights 3 to 2. A show count stored in
 * preferences then cuts light's weight to zero, and never on heavy leaves nothing to pick. The
 * second test checks that showSuggest counts per id, that the count lowers the priority, and that
 * the never flag is kept, also for an empty id.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import com.cylerix.jporolibs.entry.ApplicationEntry;
import com.cylerix.jporolibs.entry.SuggestionEntry;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The choice of the app to suggest, and the show counts and never flag it rests on. */
public class SuggestionRulesTest extends AppTest {
    @Test
    public void getSuggestAppSkipsIneligibleAndFollowsWeights() {
        ApplicationEntry heavy = entry("com.example.heavy", 3), light = entry("com.example.light", 2);
        ApplicationEntry zero = entry("com.example.zero", 0), never = entry("com.example.never", 9);
        ApplicationEntry self = entry(app.getPackageName(), 9), installed = entry("com.example.installed", 9);
        never.neverApp(app);
        PackageInfo info = new PackageInfo();
        info.packageName = installed.getId();
        // Registering the package with the shadow package manager makes the app see it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
        SuggestionEntry suggestion = new SuggestionEntry();
        suggestion.setAppSuggestions(new ArrayList<>(Arrays.asList(heavy, light, zero, never, self, installed, entry("", 9))));

        int heavyCount = 0;
        for (int i = 0; i < 2000; i++) {
            ApplicationEntry chosen = suggestion.getSuggestApp(app);
            assertTrue(chosen == heavy || chosen == light);
            heavyCount += chosen == heavy ? 1 : 0;
        }
        // The expected count is 2000 × 3 / 5 = 1200, and the range 1100 to 1450 leaves room for
        // chance.
        assertTrue("3 against 2: " + heavyCount, heavyCount > 1100 && heavyCount < 1450);

        // shown 4 times, weight 2 becomes round(2 / 5) = 0: only the other one is left
        prefs().edit().putInt("_show_time_com.example.light", 4).commit();
        for (int i = 0; i < 50; i++) {
            assertEquals(heavy, suggestion.getSuggestApp(app));
        }
        heavy.neverApp(app);
        // With no eligible entry left, getSuggestApp returns null.
        assertNull(suggestion.getSuggestApp(app));
    }

    @Test
    public void showCountsLowerTheWeightAndNeverIsKept() {
        ApplicationEntry entry = entry("com.example.app", 10);
        assertEquals(10, entry.getPriority(app));
        for (int i = 0; i < 4; i++) {
            entry.showSuggest(app);
        }
        assertEquals(4, entry.getSuggestCount(app));
        // Four shows take priority 10 to 2, which is 10 / (4 + 1).
        assertEquals(2, entry.getPriority(app));
        // Counts are kept per id, so another entry starts at 0.
        assertEquals(0, entry("com.example.other", 10).getSuggestCount(app));

        assertFalse(entry.isNeverApp(app));
        entry.neverApp(app);
        assertTrue(entry.isNeverApp(app));
        ApplicationEntry noId = entry("", 5);
        noId.neverApp(app);
        assertTrue(noId.isNeverApp(app));
        // The never flag of an empty id is not stored under the bare prefix, yet isNeverApp still
        // reports it.
        assertFalse(prefs().contains("_never_"));
    }

    private static ApplicationEntry entry(String id, int priority) {
        ApplicationEntry entry = new ApplicationEntry();
        entry.setId(id);
        entry.setPriority(priority);
        return entry;
    }
}
