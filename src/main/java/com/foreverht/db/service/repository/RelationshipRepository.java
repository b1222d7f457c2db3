/*
 * Stores which users have which relationship types with the signed-in user, one row per user and
 * type. Lookups go through exists, which only checks for a first row. queryFriends joins these
 * rows with UserRepository's table to supply names.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;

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

    /**
     * The (user_id, type) key lets a user hold several types at once but each type only once.
     */
    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT NOT NULL, type INTEGER NOT NULL, PRIMARY KEY (user_id, type))");
    }

    /**
     * Saving a pair already stored replaces it with an identical row, so it is a no-op in effect.
     */
    public void addRelationship(Relationship relationship) {
        ContentValues values = new ContentValues();
        values.put("user_id", relationship.mUserId);
        values.put("type", relationship.mType);
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }

    /**
     * Whether the user has a relationship of any type with the signed-in user.
     */
    public boolean hasRelationship(String userId) {
        // True if any type matches; for example, a user stored with types 1 and 2 passes here.
        return exists("SELECT 1 FROM " + TABLE + " WHERE user_id = ?", userId);
    }

    public boolean hasRelationship(String userId, int type) {
        return exists("SELECT 1 FROM " + TABLE + " WHERE user_id = ? AND type = ?", userId, String.valueOf(type));
    }

    /**
     * The users the signed-in user has a relationship with (friends), with their stored names.
     */
    public java.util.List<com.selnotro.atwork.infrastructure.model.Employee> queryFriends() {
        java.util.List<com.selnotro.atwork.infrastructure.model.Employee> friends = new java.util.ArrayList<>();
        // DISTINCT collapses the rows a user with several types produces in the join; the inner
        // join leaves out related users with no saved user row. Results are sorted by name.
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery("SELECT DISTINCT u.user_id, u.domain_id, u.name FROM "
                + TABLE + " r JOIN " + UserRepository.TABLE + " u ON r.user_id = u.user_id ORDER BY u.name", new String[0])) {
            while (cursor.moveToNext()) {
                com.selnotro.atwork.infrastructure.model.Employee friend = new com.selnotro.atwork.infrastructure.model.Employee();
                friend.mUserId = cursor.getString(0);
                friend.mDomainId = cursor.getString(1);
                friend.mName = cursor.getString(2);
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * True when the query yields at least one row; the cursor is closed in every case.
     */
    private static boolean exists(String sql, String... args) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst();
        }
    }

    /**
     * The type is bound as text, and the INTEGER column's affinity converts it for the comparison.
     */
    public void removeRelationship(String userId, String type) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "user_id = ? AND type = ?", new String[]{userId, type});
    }
}
