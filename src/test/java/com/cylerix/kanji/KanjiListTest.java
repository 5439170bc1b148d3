/*
 * Opens the kanji list of level 5's first lesson with its second card already marked in the
 * internal database. It then checks the card texts, the remembered marker, the long press that
 * saves a mark and the tap that opens the detail screen. remembered tells a card's state from the
 * drawable resource its marker's background was created from.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.cylerix.kanji.activity.KanjiDetailActivity;
import com.cylerix.kanji.activity.practice.KanjiListActivity;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The kanji cards of a lesson; a long press saves "remembered", a tap opens the detail. */
public class KanjiListTest extends AppTest {
    private static boolean remembered(View card) {
        // The Robolectric drawable shadow records the resource id the background was inflated
        // from, and that id is compared with bg_remember.
        int drawable = shadowOf(card.findViewById(R.id.v_remmebered).getBackground()).getCreatedFromResId();
        return drawable == R.drawable.bg_remember;
    }

    @Test
    public void kanjiListShowsCardsSavesRememberedAndOpensDetail() throws Exception {
        LessonEntry lesson = new DefaultDatabase(app).getLessons(5).get(0);
        KanjiEntry kanji = lesson.getKanjis().get(0);
        InternalDatabase db = InternalDatabaseKt.getDatabaseOf(app);
        // The mark is written before the screen opens, so the second card should show it as soon
        // as marks are read.
        db.mark(lesson.getKanjis().get(1).getId(), 2, 2, true, lesson.getId());
        KanjiListActivity list = start(KanjiListActivity.class,
                new Intent(app, KanjiListActivity.class).putExtra("lesson", lesson));
        RecyclerView rcv = list.findViewById(R.id.rcv);
        assertEquals(lesson.getKanjis().size(), rcv.getAdapter().getItemCount());
        View card = rcv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(kanji.getKanji(), ((TextView) card.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(kanji.getMean(), ((TextView) card.findViewById(R.id.tv_mean)).getText().toString());
        // Marks appear after binding, so the test polls the second card; the first card must still
        // be unmarked.
        waitFor(() -> remembered(rcv.findViewHolderForAdapterPosition(1).itemView));
        assertFalse(remembered(card));

        card.performLongClick();
        assertEquals(app.getString(R.string.alert_remembered_kanji), ShadowToast.getTextOfLatestToast());
        // The long press stores the mark in the background, so the test waits for it.
        waitFor(() -> db.isMarked(kanji.getId(), 2, 2));

        card.performClick();
        // getNextStartedActivity returns the intent the tap fired without running that activity.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(KanjiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(kanji.getId(), ((KanjiEntry) detail.getSerializableExtra("kanji")).getId());
    }
}
