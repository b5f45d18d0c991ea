/*
 * Runs HistoryDatabase's insert, query and delete against the app database. Rows of one type come
 * back newest first, with each column at a fixed position. Inserting an existing path and type
 * replaces its row. Delete removes only the matching path of the given type.
 */
package com.evmelio.face.mixo.util;

import static org.junit.Assert.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryDatabaseTest {
    @Test
    public void queriesListThePathsOfATypeNewestFirstAndReplaceOrDeleteTheirRows() {
        HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
        db.open();
        db.insertLocal("/a.jpg", "1,2", 30, 40, 2, "", true, "13.2,11.2");
        // The apostrophe checks that a path with a quote is stored and matched intact.
        db.insertLocal("/it's.jpg", "3,4", 50, 60, 2, "", true, "1.0,2.0");
        db.insertLocal("/other.jpg", "5,6", 70, 80, 1, "", true, "");

        Cursor c = db.queryLocalOfType(2);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // The later insert comes first. Column 1 is the path, 2 a positive long, 3 the points, 4
        // and 5 the width and height, and 8 the extra data.
        assertEquals("/it's.jpg", c.getString(1));
        assertTrue(c.getLong(2) > 0);
        assertEquals("3,4", c.getString(3));
        assertEquals(50, c.getInt(4));
        assertEquals(60, c.getInt(5));
        assertEquals("1.0,2.0", c.getString(8));
        c.moveToNext();
        assertEquals("/a.jpg", c.getString(1));
        c.close();

        // Inserting /a.jpg again with type 2 leaves one row that holds the new data.
        db.insertLocal("/a.jpg", "7,8", 31, 41, 2, "", true, "");
        c = db.queryLocal("/a.jpg", 2);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("7,8", c.getString(3));
        c.close();

        // deleteLocal returns the number of rows removed.
        assertEquals(1, db.deleteLocal("/it's.jpg", 2));
        c = db.queryLocal("/it's.jpg", 2);
        assertEquals(0, c.getCount());
        c.close();
        // /other.jpg exists only under type 1, so a type 2 lookup finds nothing.
        c = db.queryLocal("/other.jpg", 2);
        assertEquals(0, c.getCount());
        c.close();
        db.close();
    }
}
