/*
 * Opens the detail of level 5's first lesson with its second kanji marked remembered, and checks
 * the title, the grid size and the text colour that shows a remembered kanji. It then taps each of
 * the six mode buttons and one grid cell. Every started intent is checked for its target class and
 * for carrying the same lesson or kanji by id.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.cylerix.kanji.activity.*;
import com.cylerix.kanji.activity.practice.*;
import com.cylerix.kanji.database.*;
import com.cylerix.kanji.entry.*;
import org.junit.Test;

/** A lesson's kanji grid with remembered marks, opening the six practice modes and details. */
public class LessonTest extends AppTest {
    @Test
    public void lessonShowsKanjiAndOpensPracticeModes() throws Exception {
        LessonEntry lesson = new DefaultDatabase(app).getLessons(5).get(0);
        KanjiEntry remembered = lesson.getKanjis().get(1);
        // The mark is written before the screen starts, so the grid can show it on its first bind.
        InternalDatabaseKt.getDatabaseOf(app).mark(remembered.getId(), 2, 2, true, lesson.getId());
        LessonDetailActivity screen = start(LessonDetailActivity.class,
                new Intent(app, LessonDetailActivity.class).putExtra("lesson", lesson));
        assertEquals(lesson.getTitle(), ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = screen.findViewById(R.id.rcv);
        assertEquals(lesson.getKanjis().size(), grid.getAdapter().getItemCount());
        TextView plain = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content);
        TextView marked = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_content);
        assertEquals(remembered.getKanji(), marked.getText().toString());
        int white = app.getColor(R.color.md_white_1000);
        // The mark is applied after binding, so the test waits for white text; an unmarked cell
        // keeps the primary colour.
        waitFor(() -> marked.getCurrentTextColor() == white);
        assertEquals(app.getColor(R.color.colorPrimary), plain.getCurrentTextColor());

        // buttons[i] must open modes[i], so the two arrays have to stay in the same order.
        int[] buttons = {R.id.ln_list, R.id.ln_flashcard, R.id.ln_mission_1, R.id.ln_mission_2, R.id.ln_test, R.id.ln_draw};
        Class<?>[] modes = {KanjiListActivity.class, FlashCardActivity.class, MissionActivity.class,
                MissionActivity2.class, PracticeTestActivity.class, DrawingPracticeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // Each click's intent is consumed here, so the next pass of the loop sees only its own
            // intent.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(modes[i].getName(), next.getComponent().getClassName());
            assertEquals(lesson.getId(), ((LessonEntry) next.getSerializableExtra("lesson")).getId());
        }
        // A grid cell tap opens the detail of that cell's kanji.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(KanjiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(lesson.getKanjis().get(0).getId(), ((KanjiEntry) detail.getSerializableExtra("kanji")).getId());
    }
}
