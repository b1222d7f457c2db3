/*
 * Keeps one row per bing id holding the server's data string, the read state by enum name, the
 * last reply's delivery id and the delivery time. saveBing upserts the data and state, and the
 * update methods change single columns of an existing row. queryBings rebuilds BingInfo objects
 * through BingService.toBingInfo, newest delivery first.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The bings (urgent messages) in the app database: whether the user has read each, and the
 * user's last reply in it.
 */
public class BingRepository {

    public static final String TABLE = "bing_";

    private static final BingRepository sInstance = new BingRepository();

    public static BingRepository getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (bing_id TEXT PRIMARY KEY, read_state TEXT, last_reply_id TEXT, delivery_time INTEGER, data TEXT)");
    }

    public void updateReadState(String bingId, ReadState readState) {
        update(bingId, "read_state", readState.name());
    }

    public void updateLastReply(String bingId, String deliveryId) {
        update(bingId, "last_reply_id", deliveryId);
    }

    /**
     * Keeps the bing as the server sent it (data), with whether the user has confirmed it.
     */
    public void saveBing(String bingId, long deliveryTime, ReadState readState, String data) {
        ContentValues values = new ContentValues();
        values.put("delivery_time", deliveryTime);
        values.put("read_state", readState.name());
        values.put("data", data);
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        // Updating first and inserting only when no row changed keeps last_reply_id, which a
        // replace would clear.
        if (0 == db.update(TABLE, values, "bing_id = ?", new String[]{bingId})) {
            values.put("bing_id", bingId);
            db.insert(TABLE, null, values);
        }
    }

    /**
     * The stored bings (the one with the id, or all when it is null), latest first.
     */
    public List<BingInfo> queryBings(String bingId) {
        List<BingInfo> bings = new ArrayList<>();
        // Rows without data are skipped, so a bing appears only after saveBing has stored its
        // data. A null id lists all such rows.
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE, new String[]{"data", "read_state"},
                null == bingId ? "data IS NOT NULL" : "bing_id = ? AND data IS NOT NULL", null == bingId ? null : new String[]{bingId},
                null, null, "delivery_time DESC")) {
            while (cursor.moveToNext()) {
                BingInfo bing = BingService.toBingInfo(cursor.getString(0));
                // read_state holds an enum name written by saveBing or updateReadState, so valueOf
                // maps it back. The result replaces the state on the object built from the data.
                bing.mReadState = ReadState.valueOf(cursor.getString(1));
                bings.add(bing);
            }
        }
        return bings;
    }

    public void removeBing(String bingId) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "bing_id = ?", new String[]{bingId});
    }

    /**
     * Changes one column of an existing row. When no row has the id, nothing is written and the
     * zero count is ignored.
     */
    private static void update(String bingId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        AtworkDatabaseHelper.getInstance().getDatabase().update(TABLE, values, "bing_id = ?", new String[]{bingId});
    }
}
