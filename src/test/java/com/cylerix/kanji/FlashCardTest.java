/*
 * Drives FlashCardActivity for the first level-5 lesson through its card picker. The card helper
 * scrolls to a position and waits for its holder, so every card can be checked in turn. Each
 * card's readings are compared with the database detail. The test then hides meanings, favourites
 * the second card and checks the mark in InternalDatabase. Finally it opens the card and checks
 * the detail screen is started for the right kanji.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import com.cylerix.kanji.activity.KanjiDetailActivity;
import com.cylerix.kanji.activity.practice.FlashCardActivity;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Flash cards of a lesson: swipe, show/hide meaning, favourite saved, open detail. */
public class FlashCardTest extends AppTest {
    /**
     * Set once the activity is started; the card helper depends on it.
     */
    private RecyclerView picker;

    /**
     * Holders exist only after layout, so the helper waits until one is bound at that position.
     */
    private View card(int position) throws Exception {
        picker.scrollToPosition(position);
        waitFor(() -> picker.findViewHolderForAdapterPosition(position) != null);
        return picker.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void flashCardsSwipeHideMeaningSaveFavouriteAndOpenDetail() throws Exception {
        DefaultDatabase database = new DefaultDatabase(app);
        LessonEntry lesson = database.getLessons(5).get(0);
        KanjiEntry second = lesson.getKanjis().get(1);
        FlashCardActivity cards = start(FlashCardActivity.class,
                new Intent(app, FlashCardActivity.class).putExtra("lesson", lesson));
        picker = cards.findViewById(R.id.picker);
        assertEquals(lesson.getKanjis().size(), picker.getAdapter().getItemCount());
        // Every card shows its own readings (set on the main thread, also in recycled holders).
        for (int i = 0; i < lesson.getKanjis().size(); i++) {
            KanjiEntry kanji = lesson.getKanjis().get(i);
            KanjiEntry.Detail detail = database.getDetailOfKanji(kanji.getId());
            View shown = card(i);
            assertEquals(kanji.getKanji(), text(shown, R.id.tv_kanji));
            // Readings are filled in later, and each "/" in the stored reading shows as a line
            // break.
            waitFor(() -> text(shown, R.id.tv_onyomi).equals(detail.getOnyomi().replace("/", "\r\n"))
                    && text(shown, R.id.tv_kunyomi).equals(detail.getKunyomi().replace("/", "\r\n")));
        }
        assertEquals(second.getMean(), text(card(1), R.id.tv_mean));

        // Idling lets the hidden state reach the bound cards.
        cards.findViewById(R.id.ivVisible).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, card(1).findViewById(R.id.tv_mean).getVisibility());

        ImageView favourite = card(1).findViewById(R.id.iv_favorite);
        favourite.performClick();
        // The icon changes at once, while the mark with kind 2 is written later.
        assertEquals(R.drawable.ic_favorite_active, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        waitFor(() -> InternalDatabaseKt.getDatabaseOf(app).isMarked(second.getId(), 2, 1));

        // Clicking the card starts the detail screen with this kanji as its "kanji" extra.
        card(1).performClick();
        Intent detail = shadowOf(cards).getNextStartedActivity();
        assertEquals(KanjiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.getId(), ((KanjiEntry) detail.getSerializableExtra("kanji")).getId());
    }
}
