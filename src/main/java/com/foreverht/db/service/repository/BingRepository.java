package com.foreverht.db.service.repository;

import android.content.ContentValues;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.db.EncryptedDatabase;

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
        db.execSQL("CREATE TABLE " + TABLE + " (bing_id TEXT PRIMARY KEY, read_state TEXT, last_reply_id TEXT)");
    }

    public void updateReadState(String bingId, ReadState readState) {
        update(bingId, "read_state", readState.name());
    }

    public void updateLastReply(String bingId, String deliveryId) {
        update(bingId, "last_reply_id", deliveryId);
    }

    public void removeBing(String bingId) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "bing_id = ?", new String[]{bingId});
    }

    private static void update(String bingId, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        AtworkDatabaseHelper.getInstance().getDatabase().update(TABLE, values, "bing_id = ?", new String[]{bingId});
    }
}
