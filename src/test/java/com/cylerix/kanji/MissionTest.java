/*
 * Plays mission 1 on level 5's first lesson. Each round finds the board entry with status 1 whose
 * question matches the one shown and taps its card until the result appears. The test then replays
 * and lets the timer run out. Main-looper time is advanced in two steps: after six seconds the
 * game is still running, and twelve seconds more bring the failing result.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.cylerix.kanji.activity.practice.MissionActivity;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.ChallengeEntry;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Mission 1 from a lesson: a 4x4 board, right answers succeed, replay, three time-outs fail. */
public class MissionTest extends AppTest {
    @Test
    public void boardAnsweredRightSucceedsThenReplayTimesOutToFail() throws Exception {
        MissionActivity activity = start(MissionActivity.class, new Intent(app, MissionActivity.class)
                .putExtra("lesson", new DefaultDatabase(app).getLessons(5).get(0)));
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        waitFor(() -> rcv.getAdapter() != null);
        assertEquals(16, rcv.getAdapter().getItemCount());
        TextView question = activity.findViewById(R.id.tvQuestion);
        View result = activity.findViewById(R.id.lnResult);
        int asked = 0;
        // The loop is capped at 16 passes, so it ends even if the result never shows.
        for (; result.getVisibility() != View.VISIBLE && asked < 16; asked++) {
            // the card of the word whose meaning is asked
            for (ChallengeEntry e : activity.boardEntries) {
                if (e.getStatus() == 1 && e.getQuestion().equals(question.getText().toString())) {
                    item(rcv, activity.boardEntries.indexOf(e)).performClick();
                    break;
                }
            }
        }
        assertEquals(6, asked); // the lesson's six kanji
        assertImage(R.drawable.img_challenge_complete, activity.findViewById(R.id.ivResult));
        // Runs the same recycling check as mission 2, on this board.
        Mission2Test.assertAnsweredCardReboundOpen(activity.boardEntries, rcv);

        activity.findViewById(R.id.tv_replay).performClick();
        assertEquals(View.GONE, result.getVisibility());
        // Replay hides the result and asks a new question right away.
        assertNotEquals("", question.getText().toString());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // the first question times out
        assertEquals(View.GONE, result.getVisibility());
        // By this point enough questions have timed out for the game to end in failure.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertImage(R.drawable.img_challenge_fail, activity.findViewById(R.id.ivResult));
    }
}
