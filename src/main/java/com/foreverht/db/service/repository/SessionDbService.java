/*
 * Persists the chat list's sessions in the encrypted app database, one row per identifier.
 * saveSession upserts a whole session. querySession rebuilds one, and hasSession and
 * queryAllSessions are built on it. The session type is stored by enum constant name and turned
 * back with valueOf.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat list's sessions in the app database, one row per identifier.
 */
public class SessionDbService {

    public static final String TABLE = "session_";

    private static final SessionDbService sInstance = new SessionDbService();

    public static SessionDbService getInstance() {
        return sInstance;
    }

    /**
     * The top column defaults to 0 for rows inserted without it.
     */
    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (identifier TEXT PRIMARY KEY, type TEXT, name TEXT, domain_id TEXT, "
                + "last_message_text TEXT, last_timestamp INTEGER, top INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * Replace on the identifier key overwrites every column of an existing session; a null type is
     * stored as NULL.
     */
    public void saveSession(ChatSession session) {
        ContentValues values = new ContentValues();
        values.put("identifier", session.identifier);
        values.put("type", null == session.type ? null : session.type.name());
        values.put("name", session.name);
        values.put("domain_id", session.domainId);
        values.put("last_message_text", session.lastMessageText);
        values.put("last_timestamp", session.lastTimestamp);
        values.put("top", session.top);
        AtworkDatabaseHelper.getInstance().getDatabase().replace(TABLE, null, values);
    }

    @Nullable
    public ChatSession querySession(String identifier) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE,
                new String[]{"type", "name", "domain_id", "last_message_text", "last_timestamp", "top"},
                "identifier = ?", new String[]{identifier}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ChatSession session = new ChatSession();
            session.identifier = identifier;
            // NULL maps back to a null type; any other value must be a SessionType constant name,
            // or valueOf throws.
            session.type = cursor.isNull(0) ? null : SessionType.valueOf(cursor.getString(0));
            session.name = cursor.getString(1);
            session.domainId = cursor.getString(2);
            session.lastMessageText = cursor.getString(3);
            session.lastTimestamp = cursor.getLong(4);
            session.top = cursor.getInt(5);
            return session;
        }
    }

    /**
     * Answers by loading and building the full session.
     */
    public boolean hasSession(String identifier) {
        return null != querySession(identifier);
    }

    /**
     * Every stored session, the latest first.
     */
    public List<ChatSession> queryAllSessions() {
        // Reads identifiers in last_timestamp order, then runs one querySession per identifier, so
        // n sessions cost n + 1 queries.
        List<ChatSession> sessions = new ArrayList<>();
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE, new String[]{"identifier"},
                null, null, null, null, "last_timestamp DESC")) {
            while (cursor.moveToNext()) {
                sessions.add(querySession(cursor.getString(0)));
            }
        }
        return sessions;
    }

    public void removeSession(String identifier) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(TABLE, "identifier = ?", new String[]{identifier});
    }
}
