package com.foreverht.db.service.behaviorlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorAction;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorLog;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The behaviour logs not yet uploaded, in the app database: one row for each log, keyed by its
 * uuid, with the whole log as JSON.
 */
public class BehaviorLogDao {

    public static final String TABLE = "behavior_log";

    /**
     * action and start_time are copied out of the JSON only so that queries can filter and sort on
     * them.
     */
    public static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + " (uuid TEXT PRIMARY KEY, action TEXT, start_time INTEGER, content TEXT)";

    /**
     * A page of an upload.
     */
    public static final int PAGE_SIZE = 100;

    private static final Gson GSON = new Gson();

    private static EncryptedDatabase database() {
        return AtworkDatabaseHelper.getInstance().getDatabase();
    }

    /**
     * Makes the table ready, also in a database made before it existed.
     */
    public static void prepare() {
        // IF NOT EXISTS lets this run again without error when the table is already there.
        database().execSQL(SQL_CREATE_TABLE);
    }

    public static void insert(BehaviorLog log) {
        insertAll(Collections.singletonList(log));
    }

    public static void insertAll(List<BehaviorLog> logs) {
        EncryptedDatabase db = database();
        // One transaction for the whole list, so the inserts commit together.
        db.beginTransaction();
        try {
            for (BehaviorLog log : logs) {
                ContentValues values = new ContentValues();
                values.put("uuid", log.uuid);
                values.put("action", log.action.name());
                values.put("start_time", log.startTime);
                values.put("content", GSON.toJson(log));
                db.insert(TABLE, null, values);
            }
            // Reached only when no insert threw; otherwise endTransaction rolls the batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Saves the logs as they are now (their end times); logs no longer saved are left out.
     */
    public static void updateAll(List<BehaviorLog> logs) {
        EncryptedDatabase db = database();
        db.beginTransaction();
        try {
            for (BehaviorLog log : logs) {
                ContentValues values = new ContentValues();
                values.put("content", GSON.toJson(log));
                // Only content is rewritten; action and start_time keep their inserted values, and
                // a uuid with no row changes nothing.
                db.update(TABLE, values, "uuid = ?", new String[]{log.uuid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteAll(List<BehaviorLog> logs) {
        EncryptedDatabase db = database();
        db.beginTransaction();
        try {
            for (BehaviorLog log : logs) {
                // A uuid with no row deletes nothing.
                db.delete(TABLE, "uuid = ?", new String[]{log.uuid});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One page of up to 100 saved logs that started at or before the timestamp, the latest first,
     * so that the next page starts at the last one's start time.
     */
    public static List<BehaviorLog> queryLogs(Context context, long latestTimestamp) {
        List<BehaviorLog> logs = new ArrayList<>();
        // The bound is inclusive, so a next page asked from the last start time returns that log
        // again until it is deleted. For example, a page ending at start time 500 followed by a
        // query from 500 repeats that row.
        try (Cursor cursor = database().rawQuery("SELECT content FROM " + TABLE
                + " WHERE start_time <= ? ORDER BY start_time DESC LIMIT " + PAGE_SIZE, new String[]{String.valueOf(latestTimestamp)})) {
            while (cursor.moveToNext()) {
                // The content column holds the whole log, so the log is rebuilt from the JSON
                // alone.
                logs.add(GSON.fromJson(cursor.getString(0), BehaviorLog.class));
            }
        }
        return logs;
    }

    /**
     * Whether click events are saved and not yet uploaded.
     */
    public static boolean hasClickLogged() {
        try (Cursor cursor = database().rawQuery("SELECT 1 FROM " + TABLE + " WHERE action = ? LIMIT 1",
                new String[]{BehaviorAction.CLIENT_CLICK.name()})) {
            // True when at least one click row exists.
            return cursor.moveToFirst();
        }
    }
}
