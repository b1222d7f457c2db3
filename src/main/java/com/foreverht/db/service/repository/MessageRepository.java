/*
 * Keeps a copy of chat messages in the encrypted app database and searches their text. CHAT and
 * BING are the only two instances; they share one schema and differ only in table name.
 * saveMessages flattens each message into a row keyed by delivery id, storing enums by constant
 * name. The stored search text is what searchMessages matches. Search rows come back as bare
 * TextChatMessage objects.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages in the app database, one row per delivery id: {@link #CHAT} holds the chats'
 * messages, {@link #BING} the replies in bings.
 */
public class MessageRepository {

    /**
     * Each constant's name is also the table that createTable builds for it, so adding a constant
     * needs it added to createTable's array too.
     */
    public static final MessageRepository CHAT = new MessageRepository("chat_message_");
    public static final MessageRepository BING = new MessageRepository("bing_message_");

    public final String table;

    private MessageRepository(String table) {
        this.table = table;
    }

    /**
     * Called with the database being set up; a second call on the same database fails because the
     * statement has no IF NOT EXISTS.
     */
    public static void createTable(EncryptedDatabase db) {
        for (MessageRepository repository : new MessageRepository[]{CHAT, BING}) {
            db.execSQL("CREATE TABLE " + repository.table + " (delivery_id TEXT PRIMARY KEY, from_id TEXT, to_id TEXT, "
                    + "to_type TEXT, chat_status TEXT, file_status TEXT, read_state TEXT, text TEXT, delivery_time INTEGER)");
        }
    }

    /**
     * One transaction for the whole list: replace swaps out any row with the same delivery_id, and
     * if any row throws, endTransaction runs without setTransactionSuccessful and nothing in the
     * batch is kept.
     */
    public void saveMessages(List<? extends ChatPostMessage> messages) {
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (ChatPostMessage message : messages) {
                ContentValues values = new ContentValues();
                values.put("delivery_id", message.deliveryId);
                values.put("from_id", message.from);
                values.put("to_id", message.to);
                values.put("to_type", name(message.mToType));
                values.put("chat_status", name(message.chatStatus));
                // Only file messages carry a file status; other kinds store null here.
                values.put("file_status", message instanceof ChatFileMessage ? name(((ChatFileMessage) message).fileStatus) : null);
                values.put("read_state", name(message.read));
                // The search text, not the raw message, is stored; this column is what
                // searchMessages matches with LIKE.
                values.put("text", message.getSearchContent());
                values.put("delivery_time", message.deliveryTime);
                db.replace(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One delete per id, outside any transaction; an id with no row deletes nothing.
     */
    public void removeMessages(List<String> deliveryIds) {
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        for (String deliveryId : deliveryIds) {
            db.delete(table, "delivery_id = ?", new String[]{deliveryId});
        }
    }

    public void removeMessagesTo(String to) {
        AtworkDatabaseHelper.getInstance().getDatabase().delete(table, "to_id = ?", new String[]{to});
    }

    /**
     * The text messages holding the keyword (whatever its case), oldest stored first: those to or
     * from the chat with the identifier, or all with a null identifier.
     */
    public List<ChatPostMessage> searchMessages(@Nullable String identifier, String keyword) {
        // Example: identifier "u1", keyword "abc" gives selection "text LIKE ? AND (to_id = ? OR
        // from_id = ?)" with args ["%abc%", "u1", "u1"]; a % or _ inside the keyword acts as a
        // LIKE wildcard.
        String selection = "text LIKE ?" + (null == identifier ? "" : " AND (to_id = ? OR from_id = ?)");
        String[] args = null == identifier ? new String[]{"%" + keyword + "%"} : new String[]{"%" + keyword + "%", identifier, identifier};
        List<ChatPostMessage> messages = new ArrayList<>();
        // Ordered by rowid; replace deletes and reinserts a row, so a message saved again moves to
        // the end.
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(table,
                new String[]{"delivery_id", "from_id", "to_id", "text", "delivery_time"}, selection, args, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // Every matching row becomes a TextChatMessage holding only these five columns,
                // whatever kind of message was saved.
                TextChatMessage message = new TextChatMessage();
                message.deliveryId = cursor.getString(0);
                message.from = cursor.getString(1);
                message.to = cursor.getString(2);
                message.text = cursor.getString(3);
                message.deliveryTime = cursor.getLong(4);
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Maps a null enum to null so the column stays NULL instead of throwing.
     */
    private static String name(Enum<?> value) {
        return null == value ? null : value.name();
    }
}
