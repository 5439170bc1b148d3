/*
 * Walks through the language picker. It lists 29 languages, and tapping Vietnamese saves its code,
 * starts the main screen and loads app suggestions in that language. Afterwards the default
 * database returns lesson titles and meanings in Vietnamese.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.cylerix.jporolibs.suggestion.SuggestionController;
import com.cylerix.kanji.activity.MainActivity;
import com.cylerix.kanji.activity.frame.LanguageActivity;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.Language;
import com.cylerix.kanji.entry.LessonEntry;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Picking a language saves it, fetches suggestions in it, opens main; data follows it. */
public class LanguageTest extends AppTest {
    @Test
    public void choosingLanguageSavesItAndOpensMain() throws Exception {
        LanguageActivity activity = start(LanguageActivity.class);
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        assertEquals(29, rcv.getAdapter().getItemCount());
        // The adapter position is taken to be the enum ordinal, so the list order follows
        // Language.
        int vi = Language.Vietnamese.ordinal();
        rcv.scrollToPosition(vi);
        // Scrolling only requests a layout, and idling the main looper runs it so a holder exists
        // at that position.
        ShadowLooper.idleMainLooper();
        View item = rcv.findViewHolderForAdapterPosition(vi).itemView;
        assertEquals("Vietnamese", ((TextView) item.findViewById(R.id.tvLanguage)).getText().toString());
        item.findViewById(R.id.lnContainer).performClick();

        assertEquals("vi", prefs().getString("_J_GRAMMAR__PREF_NAME_LANGUAGE_", ""));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Suggestions are fetched in the background; the wait passes once an entry with this
        // localized name appears.
        waitFor(() -> SuggestionController.INSTANCE.getSuggestApplication(apps -> { }).stream()
                .anyMatch(a -> a.name.equals("Luyện ngữ pháp")));
        // The same lesson that other tests read in English now comes back localized, because the
        // saved language changes what DefaultDatabase returns.
        LessonEntry lesson = new DefaultDatabase(app).getLessons(5).get(0);
        assertEquals("N5 Bài 1", lesson.getTitle());
        assertEquals("núi", lesson.getKanjis().get(0).getMean());
    }
}
