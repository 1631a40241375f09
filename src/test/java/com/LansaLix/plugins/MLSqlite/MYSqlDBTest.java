/*
 * Tests MYSqlDB, which opens a named SQLite database under workPath and runs statements through
 * SQLitExec, which returns true or false. The Lua test passes its instance out through the static
 * keep so Java can query it afterwards; the second test drives the class from Java to check
 * failures.
 */
package com.LansaLix.plugins.MLSqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MYSqlDBTest {

    /**
     * Set only by keep, which the script calls.
     */
    static MYSqlDB kept;

    /** Lets the script hand its database to the test. */
    public static void keep(MYSqlDB db) {
        kept = db;
    }

    @Test
    public void luaWritesRowsIntoADatabaseUnderWorkPath() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "db = luajava.newInstance('com.LansaLix.plugins.MLSqlite.MYSqlDB', 'note.db', activity)\n"
                + "activity:setTitle(tostring(db:SQLitExec('create table t(a text)'))\n"
                + "  .. tostring(db:SQLitExec(\"insert into t values('hi')\")))\n"
                + "luajava.bindClass('com.LansaLix.plugins.MLSqlite.MYSqlDBTest'):keep(db)");
        // Each SQLitExec returned true, and the two results are concatenated.
        assertEquals("truetrue", activity.getTitle().toString());
        assertTrue(new File(MLinkBaseActivity.workPath, "note.db").isFile());
        try (Cursor c = kept.getDatabase().rawQuery("select a from t", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("hi", c.getString(0));
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void failingStatementAndClosedDatabaseGiveFalse() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start("");
        MYSqlDB db = new MYSqlDB("e.db", activity);
        assertTrue(db.SQLitExec("create table u(k integer unique)"));
        assertTrue(db.SQLitExec("insert into u values(1)"));
        // A duplicate breaks the unique constraint and returns false instead of throwing, so the
        // count stays at 1.
        assertFalse(db.SQLitExec("insert into u values(1)"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getDatabase(), "u"));
        db.SQLitClose();
        // After SQLitClose, statements return false.
        assertFalse(db.SQLitExec("insert into u values(2)"));
    }
}
