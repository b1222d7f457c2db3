package com.foreverht.db.service.repository;

import android.content.ContentValues;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.db.EncryptedDatabase;

/**
 * The signed-in user's relationships with other users in the app database.
 */
public class RelationshipRepository {

    public static final String TABLE = "relationship_";

    private static final RelationshipRepository sInstance = new RelationshipRepository();

    public static RelationshipRepository getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, type INTEGER NOT NULL, PRIMARY KEY (user_id, type))");
    }

    public void addRelationship(Relationship relationship) {
        ContentValues values = new ContentValues();
        values.put("user_id", relationship.mUserId);
        values.put("type", relationship.mType);
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }

    public void removeRelationship(String userId, String type) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "user_id = ? AND type = ?", new String[]{userId, type});
    }
}
