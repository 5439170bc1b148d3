/*
 * Drives the practice test of the first lesson from getLessons(5) through all twenty questions,
 * answering the first fifteen right and the last five wrong, then checks the result panel's score.
 * It then checks that tapping the last result cell starts the kanji detail screen for that
 * question's kanji. Last, it checks that restart builds a new question list and shows the first
 * question again. The choose helper finds a choice card by comparing the texts of the four option
 * views with the answer.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cylerix.kanji.activity.KanjiDetailActivity;
import com.cylerix.kanji.activity.practice.PracticeTestActivity;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.KanjiEntry;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The practice test of a lesson: 20 questions, the score, the result grid opens detail, restart. */
public class PracticeTestTest extends AppTest {
    @Test
    public void twentyQuestionsScoredResultOpensDetailAndRestarts() throws Exception {
        PracticeTestActivity activity = start(PracticeTestActivity.class, new Intent(app, PracticeTestActivity.class)
                .putExtra("lesson", new DefaultDatabase(app).getLessons(5).get(0)));
        View test = activity.findViewById(R.id.lnTest);
        // The loop reads activity.questions, so it only starts once the test panel is shown.
        waitFor(() -> test.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 20; i++) {
            // Advancing the main looper by a second runs the tasks due in that time, so the move
            // to the next question has happened before the counter is read; for i = 0 the counter
            // must read "1/20".
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals((i + 1) + "/20", text(activity, R.id.tvPercent));
            assertEquals(activity.questions.get(i).getQuestion(), text(activity, R.id.tvQuestion));
            // i < 15 picks the answer for questions 0 to 14 and a wrong card for 15 to 19, so 15
            // of 20 are right: 75%, 15 correct, 5 wrong.
            choose(activity, activity.questions.get(i).getAnswer(), i < 15);
        }
        // One more second lets the result panel replace the test after the last answer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnResult).getVisibility());
        assertEquals("75%", text(activity, R.id.tvResultPercent));
        assertEquals("Correct: 15", text(activity, R.id.tvCorrect));
        assertEquals("Wrong: 5", text(activity, R.id.tvIncorrect));

        RecyclerView grid = activity.findViewById(R.id.rcv);
        assertEquals(20, grid.getAdapter().getItemCount());
        // Index 19 is the last question, so the started intent must carry that question's kanji as
        // the "kanji" extra.
        item(grid, 19).findViewById(R.id.ln_container).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(KanjiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(activity.questions.get(19).getKanji().getId(), ((KanjiEntry) detail.getSerializableExtra("kanji")).getId());

        // The old list's reference is kept so the wait can tell the restarted list apart by
        // identity, not by contents.
        Object before = activity.questions;
        activity.findViewById(R.id.cdvRestart).performClick();
        waitFor(() -> activity.questions != before && test.getVisibility() == View.VISIBLE);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("1/20", text(activity, R.id.tvPercent));
    }

    /** Taps the choice card showing the answer, or (not right) another one. */
    static void choose(Activity activity, String answer, boolean right) {
        for (int id : new int[] {R.id.tvA, R.id.tvB, R.id.tvC, R.id.tvD}) {
            // With right true the card whose text equals the answer is tapped, with right false
            // the first card whose text differs; return stops after one tap, and if no text
            // qualifies nothing is tapped.
            if (text(activity, id).equals(answer) == right) {
                ((View) activity.findViewById(id).getParent()).performClick();
                return;
            }
        }
    }
}
