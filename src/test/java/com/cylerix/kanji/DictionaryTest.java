/*
 * Drives the dictionary screen under Robolectric, then calls the list adapter's filter directly.
 * The first test starts DictionaryActivity, types a keyword and waits for the delayed search,
 * narrows the result with a level chip and opens a kanji. It then reaches an empty result and
 * starts a second activity to see the last keyword come back. The second test builds four entries
 * by hand and alternates the adapter's keyword and level filter overloads, checking the shown
 * kanji and the empty flags passed to the callback after each call.
 */
package com.cylerix.kanji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.cylerix.kanji.activity.DictionaryActivity;
import com.cylerix.kanji.adapter.KanjiDictionaryiAdapter;
import com.cylerix.kanji.entry.*;
import java.util.*;
import org.junit.Test;

/** The dictionary: all kanji, search after a pause, level chips, empty state, last keyword restored; its filter rule. */
public class DictionaryTest extends AppTest {
    @Test
    public void searchLevelEmptyAndKeywordRestored() throws Exception {
        DictionaryActivity activity = start(DictionaryActivity.class);
        RecyclerView list = activity.findViewById(R.id.rcv);
        waitFor(() -> list.getAdapter() != null);
        // Thirty is the whole dictionary when no keyword and no level are chosen.
        assertEquals(30, list.getAdapter().getItemCount());

        EditText search = activity.findViewById(R.id.edtSearch);
        search.setText("mizu"); // 水 (mizu) and 湖 (mizuumi)
        // Read straight after setText: an unchanged 30 shows the search waits for a pause instead
        // of filtering on each keystroke.
        assertEquals(30, list.getAdapter().getItemCount()); // not before the pause
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.tvFilterN2).performClick();
        // The N2 chip narrows the two keyword matches to one, so the level applies on top of the
        // keyword rather than replacing it.
        assertEquals(1, list.getAdapter().getItemCount());
        View cell = item(list, 0);
        assertEquals("湖", ((TextView) cell.findViewById(R.id.tv_content)).getText().toString());
        cell.findViewById(R.id.lnClickArea).performClick();
        // Clicking the cell's click area starts an activity whose "kanji" extra carries the tapped
        // entry.
        assertEquals("湖", ((KanjiEntry) shadowOf(activity).getNextStartedActivity().getSerializableExtra("kanji")).getKanji());

        search.setText("zzz");
        waitFor(() -> activity.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tvFilterAll).performClick();
        // Choosing All still gives nothing, because the keyword "zzz" stays in force.
        assertEquals(0, list.getAdapter().getItemCount());

        DictionaryActivity again = start(DictionaryActivity.class);
        waitFor(() -> again.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // The new activity gets no text from the test, so "zzz" must have been restored from the
        // last session.
        assertEquals("zzz", text(again, R.id.edtSearch));
    }

    @Test
    public void filterByKeywordCaseAndLevelKeepingEachOther() {
        List<Boolean> empty = new ArrayList<>();
        ArrayList<KanjiEntry> kanjis = new ArrayList<>();
        String[][] rows = {{"5", "水", "sui mizu water"}, {"2", "湖", "ko MIZUUMI lake"}, {"2", "谷", ""}, {"5", "山", "san yama"}};
        for (String[] row : rows) {
            // Ids run 1 to 4 from the list size, and the row's first column becomes the level
            // number; the search text is then set straight on the field.
            KanjiEntry kanji = new KanjiEntry(kanjis.size() + 1, Integer.parseInt(row[0]), 1, row[1], "");
            kanji.search = row[2];
            kanjis.add(kanji);
        }
        KanjiDictionaryiAdapter adapter = new KanjiDictionaryiAdapter(app, kanjis, empty::add);
        // "Mizu" finds both "mizu" and "MIZUUMI", so the match ignores case and accepts a
        // substring.
        adapter.filter("Mizu");
        assertEquals("水湖", shown(adapter));
        adapter.filter(Level.N2);
        assertEquals("湖", shown(adapter));
        // A one-space keyword still shows 谷, whose search text is empty, so a blank keyword acts
        // as no keyword while N2 stays chosen.
        adapter.filter(" ");
        assertEquals("湖谷", shown(adapter));
        adapter.filter(Level.N5);
        assertEquals("水山", shown(adapter));
        adapter.filter("lake");
        assertEquals("", shown(adapter));
        // "lake" under N5 leaves nothing, and All brings 湖 back: each overload keeps the other's
        // last value.
        adapter.filter(Level.All);
        assertEquals("湖", shown(adapter));
        // There is one callback per filter call, six in all, and only the fifth, the empty "lake"
        // result, reports true.
        assertEquals(Arrays.asList(false, false, false, false, true, false), empty);
    }

    /**
     * Joins the adapter's current kanji in order, so the expected string also checks the order.
     */
    private static String shown(KanjiDictionaryiAdapter adapter) {
        StringBuilder shown = new StringBuilder();
        for (KanjiEntry kanji : adapter.getKanjis()) shown.append(kanji.getKanji());
        return shown.toString();
    }
}
