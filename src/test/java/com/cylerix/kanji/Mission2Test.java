package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cylerix.kanji.activity.practice.MissionActivity2;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.ChallengeEntry;
import org.junit.Test;

/** J9: mission 2 (words asked, meanings on the board): three wrong taps fail, replay, all right succeeds. */
public class Mission2Test extends AppTest {
    @Test
    public void threeWrongTapsFailThenReplayAnsweredRightSucceeds() throws Exception {
        MissionActivity2 activity = start(MissionActivity2.class, new Intent(app, MissionActivity2.class)
                .putExtra("lesson", new DefaultDatabase(app).getLessons(5).get(1)));
        RecyclerView rcv = activity.findViewById(R.id.rcv);
        waitFor(() -> rcv.getAdapter() != null);
        assertEquals(16, rcv.getAdapter().getItemCount());
        View result = activity.findViewById(R.id.lnResult);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, result.getVisibility());
            item(rcv, position(activity, false)).performClick();
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertImage(R.drawable.img_challenge_fail, activity.findViewById(R.id.ivResult));

        activity.findViewById(R.id.tv_replay).performClick();
        int asked = 0;
        for (; result.getVisibility() != View.VISIBLE && asked < 16; asked++) {
            item(rcv, position(activity, true)).performClick();
        }
        assertEquals(6, asked);
        assertImage(R.drawable.img_challenge_complete, activity.findViewById(R.id.ivResult));
    }

    /** A card that answers the word shown, or one that does not. */
    private static int position(MissionActivity2 activity, boolean right) {
        String asked = PracticeTestTest.text(activity, R.id.tvQuestion);
        for (ChallengeEntry e : activity.boardEntries) {
            if (e.getStatus() <= 1 && e.getQuestion().equals(asked) == right) return activity.boardEntries.indexOf(e);
        }
        throw new AssertionError(asked);
    }
}
