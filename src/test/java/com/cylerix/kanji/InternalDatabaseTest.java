/*
 * Exercises InternalDatabase directly. mark writes a row keyed by its first three arguments, with
 * a flag and a group value, and calling it again for the same key updates that row in place. count
 * tallies rows of a group by flag, and percents are stored per pair of keys with 0 when nothing is
 * stored.
 */
package com.cylerix.kanji;

import static org.junit.Assert.*;

import com.cylerix.kanji.database.*;
import org.junit.Test;

/** The user's own marks and percents (InternalDatabase): one row per key, updated in place. */
public class InternalDatabaseTest extends AppTest {
    @Test
    public void marksAndPercentsAreUpserted() {
        InternalDatabase db = InternalDatabaseKt.getDatabaseOf(app);
        assertFalse(db.isMarked(7, 2, 2));
        // Only 7 and 8 share group 3 and the key parts 2 and 2, so the count is 2: 9 is in group 4
        // and 6 has 1 as its third part.
        db.mark(7, 2, 2, true, 3);
        db.mark(8, 2, 2, true, 3);
        db.mark(9, 2, 2, true, 4);
        db.mark(6, 2, 1, true, 3);
        assertTrue(db.isMarked(7, 2, 2));
        assertFalse(db.isMarked(7, 1, 2) || db.isMarked(7, 2, 1));
        assertEquals(2, db.count(3, 2, 2, true));

        // Unmarking keeps the row with a false flag, so it moves from the true count to the false
        // count.
        db.mark(8, 2, 2, false, 3);
        assertFalse(db.isMarked(8, 2, 2));
        assertEquals(1, db.count(3, 2, 2, true));
        assertEquals(1, db.count(3, 2, 2, false));
        // Marking again updates that same row, so the false count goes back to 0 and no duplicate
        // appears.
        db.mark(8, 2, 2, true, 3);
        assertEquals(2, db.count(3, 2, 2, true));
        assertEquals(0, db.count(3, 2, 2, false));

        // With no row stored the percent is 0, and a later update replaces 40 with 85 without
        // touching the other key.
        assertEquals(0, db.getPercent(5, 1));
        db.updatePercent(5, 1, 40);
        db.updatePercent(4, 1, 10);
        db.updatePercent(5, 1, 85);
        assertEquals(85, db.getPercent(5, 1));
        assertEquals(10, db.getPercent(4, 1));
        assertEquals(0, db.getPercent(5, 2));
    }
}
