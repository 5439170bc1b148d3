/*
 * Goes from the level-5 screen to its second JLPT pack and back. The level activity is kept in a
 * controller so it can be paused while the test runs and resumed afterwards. JLPTTestActivity is
 * answered question by question through the shared choose helper. The results list and the
 * favourite toast are then checked, along with the saved mark and percent. Back on the level
 * screen, the test polls until the second pack's progress circle shows the stored percent.
 */
package com.cylerix.kanji;

import static com.cylerix.kanji.PracticeTestTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cylerix.kanji.activity.*;
import com.cylerix.kanji.database.InternalDatabase;
import com.cylerix.kanji.fragment.JLPTFragment;
import com.github.guilhe.views.CircularProgressView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** A JLPT pack from the level screen: 20 questions, right/wrong, results with favourites, percent on the pack. */
public class JlptTestTest extends AppTest {
    @Test
    public void packOfTwentyScoredFavouritedAndPercentShown() throws Exception {
        // Built with a controller, not the start helper, so it can be paused and resumed later.
        ActivityController<LevelDetailActivity> level = Robolectric.buildActivity(LevelDetailActivity.class,
                new Intent(app, LevelDetailActivity.class).putExtra("level", 5)).setup();
        RecyclerView packs = null;
        for (Fragment tab : level.get().getSupportFragmentManager().getFragments()) {
            // Keeps the grid of the JLPT tab among the level screen's fragments.
            if (tab instanceof JLPTFragment) packs = tab.getView().findViewById(R.id.rcv);
        }
        RecyclerView grid = packs;
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getItemCount());
        item(grid, 1).performClick();
        // Pausing first lets the later resume reload the packs.
        level.pause();
        JLPTTestActivity activity = start(JLPTTestActivity.class, shadowOf(level.get()).getNextStartedActivity());
        assertEquals("Test 2", text(activity, R.id.tvTitle));
        waitFor(() -> activity.findViewById(R.id.lnTest).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(activity.questions.get(i).getQuestion(), text(activity, R.id.tvQuestion));
            // The third argument is true for the first five questions only, so five of twenty
            // right gives 25%.
            choose(activity, activity.questions.get(i).getAnswer(), i < 5);
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnResult).getVisibility());
        assertEquals("25%", text(activity, R.id.tvResultPercent));
        RecyclerView results = activity.findViewById(R.id.rcvResult);
        assertEquals(20, results.getAdapter().getItemCount());
        assertImage(R.drawable.ic_correct, item(results, 0).findViewById(R.id.ivResult));
        assertImage(R.drawable.ic_incorrect, item(results, 19).findViewById(R.id.ivResult));
        item(results, 0).findViewById(R.id.ivFavorite).performClick();
        assertEquals("Question added to favorites", ShadowToast.getTextOfLatestToast());
        InternalDatabase database = InternalDatabase.Companion.getInstance(app);
        // The percent is stored for level 5, pack 2, the pack opened.
        waitFor(() -> database.isMarked(activity.questions.get(0).getId(), 1, 1) && database.getPercent(5, 2) == 25);

        level.resume(); // back on the level screen
        // Idles and redraws until the second pack's circle reaches 25; the first pack stays at 0.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ((CircularProgressView) item(grid, 1).findViewById(R.id.progress)).getProgress() == 25f;
        });
        assertEquals(0f, ((CircularProgressView) item(grid, 0).findViewById(R.id.progress)).getProgress(), 0f);
    }
}
