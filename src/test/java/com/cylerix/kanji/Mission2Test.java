/*
 * Plays mission 2 on level 5's second lesson. A 16-card board is answered wrongly three times to
 * fail, then replayed and answered right until it succeeds. position picks a card by comparing
 * each open entry's question with the question shown. assertAnsweredCardReboundOpen, which
 * MissionTest also uses, rebinds an answered card's holder to an open entry to check that recycled
 * holders reset their look. relayout forces one measure and layout at a chosen height to exercise
 * the card's text shrinking.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.cylerix.kanji.activity.practice.MissionActivity2;
import com.cylerix.kanji.database.DefaultDatabase;
import com.cylerix.kanji.entry.ChallengeEntry;
import java.util.List;
import org.junit.Test;

/** Mission 2 (words asked, meanings on the board): three wrong taps fail, replay, all right succeeds. */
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
            // position(..., false) picks a card whose question differs from the one asked; the
            // result stays hidden until the third wrong tap.
            item(rcv, position(activity, false)).performClick();
        }
        assertEquals(View.VISIBLE, result.getVisibility());
        assertImage(R.drawable.img_challenge_fail, activity.findViewById(R.id.ivResult));
        assertAnsweredCardReboundOpen(activity.boardEntries, rcv);

        // text too big for a card shrinks, and a text that fits after it has the full size again
        TextView card = item(rcv, 0).findViewById(R.id.tvContent);
        // The card's laid-out height is kept so a full-size layout can be restored afterwards.
        int height = card.getHeight();
        // A 10 px high box forces the text to shrink.
        relayout(card, "a meaning", 10);
        float shrunk = card.getTextSize();
        relayout(card, "hand", height);
        assertTrue(shrunk < card.getTextSize());
        // Once the text fits again, its size returns to 13 sp, that is 13 × scaledDensity pixels.
        assertEquals(app.getResources().getDisplayMetrics().scaledDensity * 13, card.getTextSize(), 0.01f);

        activity.findViewById(R.id.tv_replay).performClick();
        int asked = 0;
        // The loop is capped at 16 taps, so a result that never shows ends the loop instead of
        // hanging.
        for (; result.getVisibility() != View.VISIBLE && asked < 16; asked++) {
            item(rcv, position(activity, true)).performClick();
        }
        // Six right taps complete the mission.
        assertEquals(6, asked);
        assertImage(R.drawable.img_challenge_complete, activity.findViewById(R.id.ivResult));
    }

    /** An answered card's holder bound to an open card, as scrolling does, shows an open card. */
    static void assertAnsweredCardReboundOpen(List<ChallengeEntry> board, RecyclerView rcv) {
        // The first entry with status 2 or more is taken as answered and the first with status 0
        // as open; both loops assume such an entry exists and would run off the list otherwise.
        int answered = 0;
        while (board.get(answered).getStatus() < 2) answered++;
        int open = 0;
        while (board.get(open).getStatus() != 0) open++;
        RecyclerView.ViewHolder holder = rcv.getChildViewHolder(item(rcv, answered));
        // Binding the answered card's holder to the open position mimics recycling while
        // scrolling; the card must come back with default elevation and the light background.
        rcv.getAdapter().bindViewHolder(holder, open);
        CardView card = (CardView) holder.itemView;
        assertEquals(card.getResources().getDimension(R.dimen.cardview_default_elevation), card.getCardElevation(), 0f);
        assertEquals(card.getContext().getColor(R.color.cardview_light_background), ((ColorDrawable) card.getBackground()).getColor());
    }

    private static void relayout(TextView view, String text, int height) {
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // The view keeps its left, top and right and gets exactly the given height, so the
        // TextView fits its text to that box.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop() + height);
    }

    /** A card that answers the word shown, or one that does not. */
    private static int position(MissionActivity2 activity, boolean right) {
        String asked = PracticeTestTest.text(activity, R.id.tvQuestion);
        for (ChallengeEntry e : activity.boardEntries) {
            // Only entries with status 0 or 1 are candidates, and indexOf gives the board
            // position, which is also the card's adapter position.
            if (e.getStatus() <= 1 && e.getQuestion().equals(asked) == right) return activity.boardEntries.indexOf(e);
        }
        throw new AssertionError(asked);
    }
}
