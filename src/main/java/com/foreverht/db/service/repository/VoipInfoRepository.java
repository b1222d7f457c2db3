/*
 * Reads VoIP infos from a table holding an id and a read-only flag per row. The flag is stored as
 * an integer and becomes true only when it equals 1.
 */
package com.foreverht.db.service.repository;

import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.voip.VoipInfo;
import com.selnotro.db.EncryptedDatabase;

/**
 * The table of VoIP infos.
 */
public class VoipInfoRepository {

    private static final String TABLE = "voip_info_";

    private static final VoipInfoRepository sInstance = new VoipInfoRepository();

    public static VoipInfoRepository getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        // IF NOT EXISTS makes calling this again on an existing database harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id TEXT PRIMARY KEY, read_only INTEGER NOT NULL)");
    }

    /**
     * @return the stored info, or null when none is stored under the id
     */
    public VoipInfo queryVoipInfo(String id) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase()
                .rawQuery("SELECT read_only FROM " + TABLE + " WHERE id = ?", new String[]{id})) {
            // The id is reused from the argument; a stored 1 gives read-only true, any other
            // number false.
            return cursor.moveToFirst() ? new VoipInfo(id, 1 == cursor.getInt(0)) : null;
        }
    }
}
