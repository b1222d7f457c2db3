/*
 * Stores users as id, domain and name in the encrypted app database. Saving a user replaces any
 * earlier row with the same id. RelationshipRepository joins on this table to name friends.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.db.EncryptedDatabase;

/**
 * The users the app knows, as the server last answered them, in the app database.
 */
public class UserRepository {

    /**
     * Public so other repositories can join on it.
     */
    public static final String TABLE = "user_";

    private static final UserRepository sInstance = new UserRepository();

    public static UserRepository getInstance() {
        return sInstance;
    }

    /**
     * user_id is the primary key, so there is one row per user.
     */
    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, domain_id TEXT, name TEXT)");
    }

    /**
     * Replace on user_id overwrites the stored domain and name.
     */
    public void saveUser(User user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.mUserId);
        values.put("domain_id", user.mDomainId);
        values.put("name", user.mName);
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }
}
