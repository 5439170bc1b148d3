/*
 * Opens the radical list and checks that it has 21 rows, with mountain and its reading in the
 * first one. It then taps that row's detail icon and builds the detail activity from the intent
 * the list started. The detail screen must show the meaning, three kanji in its grid and a stroke
 * path with the SVG tags already removed.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.cylerix.kanji.activity.radical.RadicalActivity;
import com.cylerix.kanji.activity.radical.RadicalDetailActivity;
import org.junit.Test;

/** The radicals that have kanji; a radical's detail shows its meaning, strokes and kanji. */
public class RadicalTest extends AppTest {
    @Test
    public void radicalListOpensDetail() throws Exception {
        RadicalActivity list = start(RadicalActivity.class);
        RecyclerView rows = list.findViewById(R.id.rcv);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(21, rows.getAdapter().getItemCount());
        View row = item(rows, 0);
        assertEquals("MOUNTAIN (山)", text(row, R.id.tvTitle));
        assertEquals("やま", text(row, R.id.tvReading));
        row.findViewById(R.id.ivDetail).performClick();

        // Robolectric records started activities without launching them, so the detail activity is
        // built here from the intent the list recorded.
        RadicalDetailActivity detail = start(RadicalDetailActivity.class, shadowOf(list).getNextStartedActivity());
        RecyclerView grid = detail.findViewById(R.id.rcv);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("MOUNTAIN", text(detail.getWindow().getDecorView(), R.id.tvMean));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("山", text(item(grid, 0), R.id.tv_content));
        // the SVG path tags are turned into the strokes given to the stroke view
        assertFalse(detail.radical.getPath().contains("<path"));
        // Splitting this radical's path on "/" gives four pieces.
        assertEquals(4, detail.radical.getPath().split("/").length);
    }
}
