/*
 * Tests EncryptedDatabase, an SQL database opened with a key string, and EncryptedDatabaseHelper,
 * which creates or upgrades a schema by version number. Every open is preceded by loadLibs.
 * notes() opens or creates notes.db with the class key and creates a two-column notes table
 * directly. rows() drains a cursor's first column into a list and closes it.
 */
package com.selnotro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EncryptedDatabaseTest {

    /**
     * One key for every open here, so each reopened file is read with the key it was written with.
     */
    private static final String KEY = "secret";

    /** Version 1 creates notes(title); version 2 adds the body column. */
    private static class NotesHelper extends EncryptedDatabaseHelper {
        /**
         * Records each callback with its versions, so a test can assert which of create and
         * upgrade ran.
         */
        final List<String> calls = new ArrayList<>();

        NotesHelper(int version) {
            // All helpers name the same notes.db, so a later helper sees the schema and version an
            // earlier one left.
            super(BaseApplication.appContext, "notes.db", null, version);
        }

        @Override
        public void onCreateTables(EncryptedDatabase db) {
            calls.add("create");
            db.execSQL("CREATE TABLE notes (title TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgradeTables(EncryptedDatabase db, int oldVersion, int newVersion) {
            calls.add("upgrade " + oldVersion + " to " + newVersion);
            db.execSQL("ALTER TABLE notes ADD COLUMN body TEXT");
        }
    }

    /**
     * Builds the table without any version, so the tests using it never pass through the helper
     * callbacks.
     */
    private static EncryptedDatabase notes() {
        EncryptedDatabase.loadLibs(BaseApplication.appContext);
        EncryptedDatabase db = EncryptedDatabase.openOrCreate(BaseApplication.appContext, "notes.db", KEY, null);
        db.execSQL("CREATE TABLE notes (title TEXT PRIMARY KEY, body TEXT)");
        return db;
    }

    /**
     * Only column 0 is read, so callers select a single expression, as the concatenation in the
     * batch test does.
     */
    private static List<String> rows(Cursor cursor) {
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void opensOrCreatesWithAKeyEvenWithoutTheDatabasesDirAndDeletesTheFile() {
        Context context = BaseApplication.appContext;
        EncryptedDatabase.loadLibs(context);
        File file = context.getDatabasePath("fresh.db");
        // Removing the databases directory checks that openOrCreate by context and name makes it
        // again when it is missing.
        file.getParentFile().delete();
        assertFalse(file.getParentFile().exists());

        EncryptedDatabase db = EncryptedDatabase.openOrCreate(context, "fresh.db", KEY, null);
        db.execSQL("CREATE TABLE t (v TEXT)");
        db.execSQL("INSERT INTO t (v) VALUES (?)", new Object[] {"kept"});
        db.close();

        // Reopened by File with the same key, the inserted row is read back.
        db = EncryptedDatabase.openOrCreate(file, KEY, null);
        assertEquals(Arrays.asList("kept"), rows(db.rawQuery("SELECT v FROM t", null)));
        db.close();

        assertTrue(EncryptedDatabase.deleteDatabase(file));
        // The prefix filter counts the main file and any file named with the fresh.db prefix
        // beside it; none may remain.
        assertEquals(0, file.getParentFile().list((dir, name) -> name.startsWith("fresh.db")).length);
    }

    @Test
    public void createsTheSchemaThenUpgradesItWhenReopenedWithAHigherVersion() {
        NotesHelper v1 = new NotesHelper(1);
        // A first open at version 1 runs onCreateTables once and stamps version 1.
        EncryptedDatabase db = v1.openWritable(KEY);
        assertEquals(1, db.getVersion());
        db.close();

        NotesHelper v1Again = new NotesHelper(1);
        // The same version on reopen runs neither callback, so v1Again.calls stays empty.
        v1Again.openReadable(KEY).close();

        NotesHelper v2 = new NotesHelper(2);
        // Version 2 over a version-1 file calls onUpgradeTables with 1 and 2 and not
        // onCreateTables; inserting into body shows the column was added.
        db = v2.openWritable(KEY);
        db.execSQL("INSERT INTO notes (title, body) VALUES (?, ?)", new Object[] {"a", "b"});
        assertEquals(2, db.getVersion());
        db.close();

        assertEquals(Arrays.asList("create"), v1.calls);
        assertEquals(Arrays.asList(), v1Again.calls);
        assertEquals(Arrays.asList("upgrade 1 to 2"), v2.calls);
    }

    @Test
    public void readsAndWritesRowsAndKeepsOnlyTransactionsMarkedSuccessful() {
        EncryptedDatabase db = notes();
        ContentValues values = new ContentValues();
        values.put("title", "a");
        values.put("body", "first");
        // insert returns the new row id, which is positive on success.
        assertTrue(db.insert("notes", null, values) > 0);
        values.put("body", "replaced");
        // replace with the same title primary key overwrites the row rather than adding a second
        // one.
        db.replace("notes", null, values);
        assertEquals(Arrays.asList("replaced"), rows(db.query("notes", new String[] {"body"}, "title = ?", new String[] {"a"}, null, null, null)));

        values = new ContentValues();
        values.put("body", "updated");
        // update and delete return how many rows the where clause matched, here 1.
        assertEquals(1, db.update("notes", values, "title = ?", new String[] {"a"}));
        assertEquals(Arrays.asList("updated"), rows(db.rawQuery("SELECT body FROM notes WHERE title = ?", new String[] {"a"})));
        assertEquals(1, db.delete("notes", "title = ?", new String[] {"a"}));

        db.beginTransaction();
        db.execSQL("INSERT INTO notes (title) VALUES (?)", new Object[] {"rolled back"});
        // Ending without setTransactionSuccessful rolls the insert back, so only the committed
        // title is left.
        db.endTransaction();
        db.beginTransaction();
        db.execSQL("INSERT INTO notes (title) VALUES (?)", new Object[] {"committed"});
        db.setTransactionSuccessful();
        db.endTransaction();
        assertEquals(Arrays.asList("committed"), rows(db.rawQuery("SELECT title FROM notes", null)));
        db.close();
    }

    @Test
    public void aCompiledStatementInsertsABatchAndClearBindingsResetsItsValues() {
        EncryptedDatabase db = notes();
        EncryptedStatement insert = db.compileStatement("INSERT INTO notes (title, body) VALUES (?, ?)");
        // One compiled statement is reused; each pass rebinds both parameters before executing
        // again.
        for (String title : new String[] {"x", "y"}) {
            insert.bindString(1, title);
            insert.bindString(2, "batch");
            insert.execute();
        }
        // clearBindings drops the body bound before, so z is stored with NULL, which ifnull turns
        // into none.
        insert.clearBindings();
        insert.bindString(1, "z");
        insert.execute();
        insert.close();

        assertEquals(Arrays.asList("x:batch", "y:batch", "z:none"),
                rows(db.rawQuery("SELECT title || ':' || ifnull(body, 'none') FROM notes ORDER BY title", null)));
        db.close();
    }
}
