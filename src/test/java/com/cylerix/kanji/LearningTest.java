/*
 * Stores two favourites in the internal database, opens the learning screen, and checks its list
 * rows and the detail intent a row starts. It then checks the floating action menu, the expandable
 * learning section and the repeat spinner together with the snackbar its choice shows.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cylerix.kanji.activity.KanjiDetailActivity;
import com.cylerix.kanji.activity.LearningActivity;
import com.cylerix.kanji.database.InternalDatabase;
import com.cylerix.kanji.entry.KanjiEntry;
import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.wangjie.rapidfloatingactionbutton.RapidFloatingActionLayout;
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RapidFloatingActionContentLabelList;
import java.util.ArrayList;
import org.junit.Test;

/** Favourite kanji list, floating action menu, repeat spinner, expandable section. */
public class LearningTest extends AppTest {
    @Test
    public void learningShowsFavouritesMenuSpinnerAndSection() throws Exception {
        // Two kanji are marked by id before the screen starts; the list must hold exactly these
        // two, with 川 first.
        InternalDatabase.Companion.getInstance(app).mark(2, 2, 1, true, 0);
        InternalDatabase.Companion.getInstance(app).mark(3, 2, 1, true, 0);
        LearningActivity activity = start(LearningActivity.class);
        RecyclerView list = activity.findViewById(R.id.rcv);
        // The adapter is set only after the favourites have loaded.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View row = item(list, 0);
        assertEquals("川", text(row, R.id.tvTitle));
        assertEquals("river", text(row, R.id.tvMean));
        assertEquals("N5", text(row, R.id.tvLevel));
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KanjiDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("川", ((KanjiEntry) next.getSerializableExtra("kanji")).getKanji());

        RapidFloatingActionLayout menu = activity.findViewById(R.id.rfaLayout);
        // The label list behind the menu holds seven items, and one tap on the button expands the
        // menu.
        assertEquals(7, ((RapidFloatingActionContentLabelList) menu.getContentView()).getItems().size());
        activity.findViewById(R.id.rfaBtn).performClick();
        assertTrue(menu.isExpanded());

        ExpandableLinearLayout section = activity.findViewById(R.id.expandableLayout);
        // The section starts closed, and tapping the learning title opens it.
        assertFalse(section.isExpanded());
        activity.findViewById(R.id.tvLearning).performClick();
        assertTrue(section.isExpanded());

        MaterialSpinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(5, spinner.getItems().size());
        spinner.performClick();
        // performItemClick at position 1 selects the second entry, whose text is "20 times".
        spinner.getListView().performItemClick(null, 1, 1);
        assertEquals("20 times", spinner.getText().toString());
        // Idling the main looper lets the snackbar be posted before the decor view is searched for
        // its text.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ArrayList<View> snackbar = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(snackbar, "Clicked 20 times", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, snackbar.size());
    }
}
