/*
 * Stores two remembered kanji in level 5's first lesson and a 75 percent score for the level's
 * second test pack, then opens the level screen and reads rows from its two tabs. row finds a
 * tab's fragment by class and waits for the requested holder. shows checks a row's title and waits
 * for its circular progress to reach the expected percent. The test ends by tapping a lesson's
 * detail icon and a pack, then checks the intents they start.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.cylerix.kanji.activity.*;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.LessonEntry;
import com.cylerix.kanji.fragment.*;
import com.github.guilhe.views.CircularProgressView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** A level's lessons with remembered progress, and its JLPT packs with saved percent. */
public class LevelTest extends AppTest {
    private static View row(LevelDetailActivity level, Class<?> tab, int position) throws Exception {
        // Fragments are matched by type; if no fragment of the tab class is present, an
        // AssertionError naming that class is thrown.
        for (Fragment f : level.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView rcv = f.getView().findViewById(R.id.rcv);
                waitFor(() -> rcv.findViewHolderForAdapterPosition(position) != null);
                return rcv.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError(tab);
    }

    private static void shows(View row, String title, float percent) throws Exception {
        assertEquals(title, ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        CircularProgressView progress = row.findViewById(R.id.progress);
        // Progress is polled: each check first advances the main looper 100 ms, then compares the
        // value within 0.01.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return Math.abs(progress.getProgress() - percent) < 0.01;
        });
    }

    @Test
    public void levelShowsLessonsWithProgressAndPacksWithPercent() throws Exception {
        LessonEntry lesson = new DefaultDatabase(app).getLessons(5).get(0);
        InternalDatabase db = InternalDatabaseKt.getDatabaseOf(app);
        db.mark(lesson.getKanjis().get(0).getId(), 2, 2, true, lesson.getId());
        db.mark(lesson.getKanjis().get(1).getId(), 2, 2, true, lesson.getId());
        // This score belongs to the second pack, whose intent carries index 2, and it reads 75
        // below.
        db.updatePercent(5, 2, 75);
        LevelDetailActivity level = start(LevelDetailActivity.class,
                new Intent(app, LevelDetailActivity.class).putExtra("level", 5));
        assertEquals("JLPT N5", ((TextView) level.findViewById(R.id.tvTitle)).getText().toString());

        View first = row(level, KanjiFragment.class, 0);
        // Two remembered kanji give 2 × 100 / size percent; with six kanji that is 200 / 6 ≈
        // 33.33.
        shows(first, "N5 Lesson 1", 200f / lesson.getKanjis().size());
        shows(row(level, KanjiFragment.class, 1), "N5 Lesson 2", 0);
        shows(row(level, JLPTFragment.class, 0), "Test 1", 0);
        View pack = row(level, JLPTFragment.class, 1);
        shows(pack, "Test 2", 75);
        // The pack row's parent RecyclerView holds exactly two packs.
        assertEquals(2, ((RecyclerView) pack.getParent()).getAdapter().getItemCount());

        first.findViewById(R.id.ivDetail).performClick();
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(LessonDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lesson.getId(), ((LessonEntry) next.getSerializableExtra("lesson")).getId());
        pack.performClick();
        next = shadowOf(level).getNextStartedActivity();
        assertEquals(JLPTTestActivity.class.getName(), next.getComponent().getClassName());
        // The pack at position 1 passes index 2, so indexes are one-based.
        assertEquals(2, next.getIntExtra("index", 0));
    }
}
