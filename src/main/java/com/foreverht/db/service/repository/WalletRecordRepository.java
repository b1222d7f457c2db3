package com.foreverht.db.service.repository;

import android.content.ContentValues;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.db.EncryptedDatabase;

/**
 * The wallet's records of transfers sent in chats, by the delivery id of the message carrying
 * each, with the message's chat status.
 */
public class WalletRecordRepository {

    public static final String TABLE = "wallet_record_";

    private static final WalletRecordRepository sInstance = new WalletRecordRepository();

    public static WalletRecordRepository getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        // There is one row per delivery id.
        db.execSQL("CREATE TABLE " + TABLE + " (delivery_id TEXT PRIMARY KEY, chat_status TEXT)");
    }

    /**
     * The status is stored as the text given. Saving the same delivery id again overwrites the
     * earlier status.
     */
    public void saveStatus(String deliveryId, String chatStatus) {
        ContentValues values = new ContentValues();
        values.put("delivery_id", deliveryId);
        values.put("chat_status", chatStatus);
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }
}
