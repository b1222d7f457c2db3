/*
 * Persists discussions as plain columns, one row per discussion id. saveDiscussion replaces the
 * whole row and removeDiscussion deletes it. Both query methods go through one helper that maps
 * cursor columns onto new Discussion objects in name order.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The discussions (group chats) the user is in, one row per discussion id.
 */
public class DiscussionDbService {

    public static final String TABLE = "discussion_";

    /**
     * The order here fixes the cursor indexes 0 to 3 that query reads.
     */
    private static final String[] COLUMNS = {"discussion_id", "name", "avatar", "domain_id"};

    private static final DiscussionDbService sInstance = new DiscussionDbService();

    public static DiscussionDbService getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (discussion_id TEXT PRIMARY KEY, name TEXT, avatar TEXT, domain_id TEXT)");
    }

    public void saveDiscussion(Discussion discussion) {
        ContentValues values = new ContentValues();
        values.put("discussion_id", discussion.mDiscussionId);
        values.put("name", discussion.mName);
        values.put("avatar", discussion.mAvatar);
        values.put("domain_id", discussion.mDomainId);
        // replace() overwrites any row with the same id, so saving a discussion again updates its
        // name, avatar and domain.
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }

    @Nullable
    public Discussion queryDiscussion(String discussionId) {
        List<Discussion> found = query("discussion_id = ?", new String[]{discussionId});
        // discussion_id is the primary key, so this returns the only match or null.
        return found.isEmpty() ? null : found.get(0);
    }

    public void removeDiscussion(String discussionId) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "discussion_id = ?", new String[]{discussionId});
    }

    public List<Discussion> queryAllDiscussions() {
        // A null selection and null arguments read every row.
        return query(null, null);
    }

    private List<Discussion> query(String selection, String[] args) {
        List<Discussion> discussions = new ArrayList<>();
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE, COLUMNS, selection, args, null, null, "name")) {
            while (cursor.moveToNext()) {
                // Each row builds a new Discussion, and fields not stored in this table stay at
                // their defaults.
                Discussion discussion = new Discussion();
                discussion.mDiscussionId = cursor.getString(0);
                discussion.mName = cursor.getString(1);
                discussion.mAvatar = cursor.getString(2);
                discussion.mDomainId = cursor.getString(3);
                discussions.add(discussion);
            }
        }
        return discussions;
    }
}
