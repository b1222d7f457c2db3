/*
 * Records which (source, type) pairs have a watermark, in the encrypted app database. A
 * watermark's type is stored by enum constant name, and that same name is used in inserts, deletes
 * and lookups. Because the same name is used everywhere, the three methods agree on each row's
 * key.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.db.EncryptedDatabase;

/**
 * The table of the sources that show a watermark.
 */
public class WatermarkDbService {

    private static final String TABLE = "watermark_";

    private static final WatermarkDbService sInstance = new WatermarkDbService();

    public static WatermarkDbService getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        // IF NOT EXISTS makes repeat calls harmless; the composite key allows one row per source
        // and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (source_id TEXT NOT NULL, type TEXT NOT NULL, PRIMARY KEY (source_id, type))");
    }

    /**
     * Replace makes inserting an existing pair a no-op in effect; mType must be non-null, since
     * name() is called on it.
     */
    public void insertWatermark(Watermark watermark) {
        ContentValues values = new ContentValues();
        values.put("source_id", watermark.mSourceId);
        values.put("type", watermark.mType.name());
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }

    /**
     * Deleting a pair that is not stored changes nothing.
     */
    public void deleteWatermark(Watermark watermark) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "source_id = ? AND type = ?",
                new String[]{watermark.mSourceId, watermark.mType.name()});
    }

    public boolean hasWatermark(Watermark watermark) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE source_id = ? AND type = ?", new String[]{watermark.mSourceId, watermark.mType.name()})) {
            // True when at least one row matches.
            return cursor.moveToFirst();
        }
    }
}
