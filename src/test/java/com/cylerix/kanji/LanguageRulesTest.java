/*
 * Checks LanguageController's init and get across four cases by switching the default Locale and
 * the saved preference. The finally block restores the device locale so later tests see the
 * original one.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import com.cylerix.kanji.controller.LanguageController;
import com.cylerix.kanji.entry.Language;
import java.util.Locale;
import org.junit.Test;

/** LanguageController: init takes the saved, else the device language (not English); get falls back to English. */
public class LanguageRulesTest extends AppTest {
    /**
     * Preference key that holds the chosen language code; LanguageTest reads the same key.
     */
    private static final String KEY = "_J_GRAMMAR__PREF_NAME_LANGUAGE_";

    private boolean init() {
        return LanguageController.Companion.init(app);
    }

    private Language get() {
        return LanguageController.Companion.get(app);
    }

    @Test
    public void initTakesSavedOrDeviceLanguageAndGetFallsBackToEnglish() {
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // With a US default and nothing saved, init returns false and writes no key, and get
            // still yields English.
            assertFalse(init());
            assertFalse(prefs().contains(KEY));
            assertEquals(Language.English, get());

            // A Vietnamese device locale is accepted without any saved value.
            Locale.setDefault(new Locale("vi", "VN"));
            assertTrue(init());
            assertEquals(Language.Vietnamese, get());

            prefs().edit().putString(KEY, "fr").commit();
            assertTrue(init());
            assertEquals(Language.French, get());

            // "fr_FR" is not taken as a valid saved code, so init returns false and get falls back
            // to English even though a value is stored.
            prefs().edit().putString(KEY, "fr_FR").commit();
            assertFalse(init());
            assertEquals(Language.English, get());
        } finally {
            Locale.setDefault(device);
        }
    }
}
