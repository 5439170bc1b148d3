/*
 * Drives FavoriteActivity's two tabs, each found among the activity's fragments by its class. Each
 * test first marks favourites in InternalDatabase, then starts the activity and waits for both
 * tabs to finish loading. The kanji tab should show a grid of the marked kanji and practice
 * buttons that pass it on as a lesson. The question tab should list marked JLPT questions whose
 * star unmarks them. The last test rebinds a row to another question, as recycling does, and
 * checks that only that question's own answer is coloured.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.cylerix.kanji.activity.FavoriteActivity;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.database.InternalDatabase;
import com.cylerix.kanji.entry.JLPTTestEntry;
import com.cylerix.kanji.entry.LessonEntry;
import com.cylerix.kanji.fragment.FavoriteJLPTFragment;
import com.cylerix.kanji.fragment.FavoriteKanjiFragment;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The favourite kanji tab (grid, practice modes) and the favourite JLPT questions tab. */
public class FavoriteTest extends AppTest {
    @Test
    public void favouriteKanjiOpenPracticeWhileNoQuestionIsMarked() throws Exception {
        // Kind 2 is the one flash-card favourites use and kind 1 the one for JLPT questions, so
        // this marks a kanji only.
        InternalDatabase.Companion.getInstance(app).mark(1, 2, 1, true, 0);
        FavoriteActivity activity = start(FavoriteActivity.class);
        View kanji = tab(activity, FavoriteKanjiFragment.class);
        View questions = tab(activity, FavoriteJLPTFragment.class);
        // Both tabs must have loaded: the kanji container shown and the question tab's empty text
        // shown.
        waitFor(() -> kanji.findViewById(R.id.lnContainer).getVisibility() == View.VISIBLE
                && questions.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        RecyclerView grid = kanji.findViewById(R.id.rcv);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("山", text(item(grid, 0), R.id.tv_content));
        // Mode buttons and activity names are paired by index.
        int[] modes = {R.id.ln_list, R.id.ln_flashcard, R.id.ln_mission_1, R.id.ln_mission_2, R.id.ln_test};
        String[] screens = {"KanjiListActivity", "FlashCardActivity", "MissionActivity", "MissionActivity2",
                "PracticeTestActivity"};
        for (int i = 0; i < modes.length; i++) {
            kanji.findViewById(modes[i]).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.cylerix.kanji.activity.practice." + screens[i], next.getComponent().getClassName());
            LessonEntry lesson = (LessonEntry) next.getSerializableExtra("lesson");
            // Every mode passes a lesson built from the favourites, so its first kanji is 山.
            assertEquals("山", lesson.getKanjis().get(0).getKanji());
        }
    }

    @Test
    public void favouriteQuestionIsUnfavouritedWhileNoKanjiIsMarked() throws Exception {
        InternalDatabase db = InternalDatabase.Companion.getInstance(app);
        db.mark(1, 1, 1, true, 0);
        FavoriteActivity activity = start(FavoriteActivity.class);
        View kanji = tab(activity, FavoriteKanjiFragment.class);
        RecyclerView list = tab(activity, FavoriteJLPTFragment.class).findViewById(R.id.rcv);
        waitFor(() -> kanji.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE && list.getAdapter() != null);
        // With no kanji marked, the tab hides its container along with showing the empty text.
        assertEquals(View.GONE, kanji.findViewById(R.id.lnContainer).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = item(list, 0);
        assertEquals("1. Choose the reading of the word in ( ).", text(row, R.id.tvTitle));
        ImageView star = row.findViewById(R.id.ivFavorite);
        // The star turns active only after the mark is read, so the test waits for it before
        // clicking.
        waitFor(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_active);
        star.performClick();
        // The icon changes at once, while the database update is only waited for afterwards.
        assertEquals(R.drawable.ic_favorite, shadowOf(star.getDrawable()).getCreatedFromResId());
        waitFor(() -> !db.isMarked(1, 1, 1));
    }

    @Test
    public void recycledQuestionRowColoursOnlyItsOwnAnswer() throws Exception {
        // Marks questions 1 to 4 as favourites.
        for (int id = 1; id <= 4; id++) InternalDatabase.Companion.getInstance(app).mark(id, 1, 1, true, 0);
        RecyclerView list = tab(start(FavoriteActivity.class), FavoriteJLPTFragment.class).findViewById(R.id.rcv);
        waitFor(() -> list.getAdapter() != null);
        // Questions are read in the order the adapter shows them, so index i here matches row i.
        List<JLPTTestEntry> questions = new DefaultDatabase(app).getFavoriteQuestion();
        int first = answer(questions.get(0));
        // The search starts at 1 for a question whose answer sits on another option, so colour
        // left over from row 0 would show up.
        int other = 1;
        while (answer(questions.get(other)) == first) other++;
        RecyclerView.ViewHolder holder = list.getChildViewHolder(item(list, 0));
        list.getAdapter().bindViewHolder(holder, other);
        int[] options = {R.id.tvResultA, R.id.tvResultB, R.id.tvResultC, R.id.tvResultD};
        for (int i = 0; i < 4; i++) {
            // Only the right option uses the success colour; the other three must be black.
            int colour = i == answer(questions.get(other)) ? R.color.colorSuccess : R.color.md_black_1000;
            assertEquals(app.getColor(colour), ((TextView) holder.itemView.findViewById(options[i])).getCurrentTextColor());
        }
    }

    /**
     * Returns 0 to 3 for A to D, or -1 if no option equals the answer.
     */
    private static int answer(JLPTTestEntry question) {
        return Arrays.asList(question.getA(), question.getB(), question.getC(), question.getD()).indexOf(question.getAnswer());
    }

    /**
     * Returns the first fragment of that type, and fails the test if none is attached.
     */
    private static View tab(FavoriteActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type + " not shown");
    }
}
