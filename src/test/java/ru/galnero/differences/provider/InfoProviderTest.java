/*
 * Exercises the Info content provider on its bundled database through a ContentResolver. It covers
 * reads, the query that finds the next locked level, inserts and deletes, and row URIs combined
 * with a where clause. It also covers the URIs and inserts the provider refuses. count asks for
 * the _count column and reads the single number that comes back.
 */
package ru.galnero.differences.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    private int count(Uri uri, String where, String... args) {
        try (Cursor c = cr.query(uri, new String[]{"_count"}, where, args, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** The bundled database answers the first query, and the level data round-trips. */
    @Test
    public void queryUpdateInsertDelete() {
        try (Cursor c = cr.query(Info.STAGES_URI, new String[]{"_id", "locked", "order_id"}, null, null, null)) {
            // Nine stages in all; the first is stage 1, already unlocked.
            assertEquals(9, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
        try (Cursor c = cr.query(ContentUris.withAppendedId(Info.ERRORS_URI, 1),
                new String[]{"stage_id", "found"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        assertEquals(3, count(Info.STAGES_URI, "chapter_id = ? ", "2"));
        // Stage 1 has five differences, none found yet.
        assertEquals(5, count(Info.ERRORS_URI, "stage_id = ? AND found = ? ", "1", "0"));

        // Unlock the next locked chapter-1 level, as a won level does.
        Cursor next = cr.query(Info.STAGES_URI, new String[]{"_id", "image_nr", "order_id"},
                "locked = ? AND chapter_id = ? ", new String[]{"1", "1"}, "order_id ASC,image_nr ASC LIMIT 1");
        // The LIMIT 1 added to the sort order leaves only the first locked chapter-1 stage by
        // order_id, then image_nr: stage 2.
        assertEquals(1, next.getCount());
        next.moveToFirst();
        int id = next.getInt(0);
        next.close();
        assertEquals(2, id);
        ContentValues unlock = new ContentValues();
        unlock.put("locked", 0);
        assertEquals(1, cr.update(Info.STAGES_URI, unlock, "_id = ? ", new String[]{"" + id}));
        // Stages 1 and 2 are now the unlocked ones.
        assertEquals(2, count(Info.STAGES_URI, "locked = ? ", "0"));

        ContentValues diff = new ContentValues();
        diff.put("stage_id", 1);
        diff.put("left_side", 10);
        diff.put("found", 0);
        Uri row = cr.insert(Info.ERRORS_URI, diff);
        // 45 error rows exist, so the insert gets id 46 and stage 1 has six; deleting it by its
        // row URI brings the total back to 45.
        assertEquals(46, ContentUris.parseId(row));
        assertEquals(6, count(Info.ERRORS_URI, "stage_id = ? ", "1"));
        assertEquals(1, cr.delete(row, null, null));
        assertEquals(45, count(Info.ERRORS_URI, null));
    }

    @Test
    public void rowUriAndsIdWithWhere() {
        ContentValues found = new ContentValues();
        found.put("found", 1);
        // Error 1 belongs to stage 1: the where on another stage leaves it alone.
        assertEquals(0, cr.update(ContentUris.withAppendedId(Info.ERRORS_URI, 1), found, "stage_id = ? ", new String[]{"2"}));
        // The OR stays inside parentheses, so only row 1 changes.
        assertEquals(1, cr.update(ContentUris.withAppendedId(Info.ERRORS_URI, 1), found, "found = 0 OR found = 1", null));
        assertEquals(1, count(Info.ERRORS_URI, "found = ? ", "1"));
        // The row id is ANDed with the whole OR clause, so only stage 9 is deleted, leaving 8.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(Info.STAGES_URI, 9), "chapter_id = 2 OR chapter_id = 1", null));
        assertEquals(8, count(Info.STAGES_URI, null));
    }

    @Test
    public void unknownUrisAndRefusedInserts() {
        Uri unknown = Uri.parse("content://ru.galnero.differences.provider.Info/levels");
        // A count on an unknown URI counts chapters; any other query on it throws.
        assertEquals(2, count(unknown, null));
        assertThrows(IllegalArgumentException.class, () -> cr.query(unknown, null, null, null, null));
        // Inserts on the chapters URI or on a single-row URI throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> cr.insert(Info.CHAPTERS_URI, new ContentValues()));
        assertThrows(IllegalArgumentException.class,
                () -> cr.insert(ContentUris.withAppendedId(Info.STAGES_URI, 1), new ContentValues()));
    }
}
