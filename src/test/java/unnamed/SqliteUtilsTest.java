/*
 * Tests the schema helpers on an in-memory database holding one row, (1, 'a'). It covers adding a
 * column only when it is absent, and rebuilding a table under a new definition while keeping its
 * rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteUtilsTest {
    private SQLiteDatabase db;

    @Before
    public void open() {
        // A null path creates an in-memory database that is discarded on close.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE songs (id INTEGER, title TEXT)");
        db.execSQL("INSERT INTO songs VALUES (1, 'a')");
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void addsOnlyAMissingColumnWithItsDefault() {
        // title already exists, so the test expects this call to leave the table as it is, without
        // an error.
        SqliteUtils.addColumnIfMissing(db, "songs", "title", "TEXT");
        SqliteUtils.addColumnIfMissing(db, "songs", "rating", "INTEGER DEFAULT 3");

        try (Cursor c = db.rawQuery("SELECT rating FROM songs", null)) {
            assertTrue(c.moveToFirst());
            // The existing row takes the new column's default, 3.
            assertEquals(3, c.getInt(0));
        }
    }

    @Test
    public void rebuildTableKeepsTheRowsUnderTheNewDefinition() {
        // The rebuild uses a songs_Temp table, which must no longer exist afterwards.
        SqliteUtils.rebuildTable(db, "songs", "id INTEGER PRIMARY KEY, title TEXT NOT NULL");

        assertTrue(SqliteUtils.tableExists(db, "songs"));
        assertFalse(SqliteUtils.tableExists(db, "songs_Temp"));
        // id now carries the PRIMARY KEY from the new definition, and title does not.
        assertTrue(SqliteUtils.columnDefinitionContains(db, "songs", "id", "primary"));
        assertFalse(SqliteUtils.columnDefinitionContains(db, "songs", "title", "primary"));
        // The row survives the rebuild with its title intact.
        try (Cursor c = db.rawQuery("SELECT title FROM songs WHERE id = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a", c.getString(0));
        }
    }
}
