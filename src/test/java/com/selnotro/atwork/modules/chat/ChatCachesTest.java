/*
 * Exercises the chat module's singleton caches and its chat permission check against the
 * replacement server and the app's local database. Each cache test seeds a cache with hand-built
 * posts, then passes it the delivery or ack ids a server reply would carry. It then checks the
 * rows through raw SQL, the in-memory objects, and the local broadcasts recorded in order by a
 * receiver registered in setUp. The caches and managers are singletons, so entries left by one
 * call are still there for the next. The tests rely on this to show that handled entries leave the
 * cache and that repeated ids do nothing.
 */
package com.selnotro.atwork.modules.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.cache.CacheManager;
import com.foreverht.db.service.AtworkDatabaseHelper;
import com.foreverht.db.service.repository.RelationshipRepository;
import com.foreverht.db.service.repository.SessionDbService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.post.AckPost;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatBingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingPost;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.modules.bing.fragment.BingChatFragment;
import com.selnotro.atwork.modules.bing.helper.BingStateHelper;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.chat.permission.ChatPermissionChecker;
import com.selnotro.atwork.modules.chat.session.AckReadCache;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Signed in as alice (u001); org001 has u001 to u005. */
@RunWith(RobolectricTestRunner.class)
public class ChatCachesTest {

    /**
     * All three cache tests drive this one shared instance, so anything a test adds stays for
     * later calls unless it is handled.
     */
    private final PendingMessageCache pending = PendingMessageCache.getInstance();
    /**
     * Holds the actions of received broadcasts in arrival order. Tests compare it as a whole list,
     * so both the order and the number of broadcasts matter.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        // Only these four actions are recorded. Any other broadcast the app sends leaves the list
        // untouched, which is what makes the exact-list asserts possible.
        IntentFilter filter = new IntentFilter("UNDO_MESSAGE_SEND_SUCCESSFULLY");
        filter.addAction(BingChatFragment.ACTION_REFRESH);
        filter.addAction(BingStateHelper.ACTION_REFRESH_BING_STATE);
        filter.addAction(BingStateHelper.ACTION_REFRESH_BING_LIST);
        LocalBroadcastManager.getInstance(BaseApplication.appContext).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the fields every test post needs and returns the same object with its own type, so a
     * constructor call can be wrapped inline. The sender is always u001, the signed-in user.
     */
    private static <T extends ChatPostMessage> T message(T message, String id, String to, MessageType toType) {
        message.deliveryId = id;
        message.from = "u001";
        message.to = to;
        message.mToType = toType;
        return message;
    }

    /**
     * Returns the first result row as its columns' string values joined by single spaces, or null
     * when the query returns no rows. For example, from_id u001 and to_id b2 give "u001 b2". A
     * null column shows as the text "null". The try-with-resources block closes the cursor on both
     * return paths.
     */
    private static String row(String sql, String... args) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // String.valueOf keeps a null first column from failing the StringBuilder constructor.
            StringBuilder row = new StringBuilder(String.valueOf(cursor.getString(0)));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append(' ').append(cursor.getString(i));
            }
            return row.toString();
        }
    }

    private static void addBing(String bingId) {
        // Inserts a bare unread bing, so the code under test finds a bing_ row to update, point a
        // reply at, or delete.
        AtworkDatabaseHelper.getInstance().getDatabase().execSQL("INSERT INTO bing_ (bing_id, read_state) VALUES (?, ?)", new Object[]{bingId, "Unread"});
    }

    private static AckPost ack(String deliveryId, AckPost.AckType type, String... ackIds) {
        AckPost ack = new AckPost();
        ack.deliveryId = deliveryId;
        ack.type = type;
        ack.ackIds = Arrays.asList(ackIds);
        return ack;
    }

    @Test
    public void readAcksMarkCachedMessagesReadInTheirStoreOnceAndBingsRead() {
        AckReadCache cache = AckReadCache.getInstance();
        // Caches two messages under ack id r1, one to a user and one to a bing, so a single read
        // ack has to update two different tables.
        cache.cacheMessages("r1", Arrays.asList(message(new ChatPostMessage(), "a1", "u002", MessageType.User),
                message(new ChatPostMessage(), "a2", "b1", MessageType.Bing)));
        // The id "unknown" has nothing cached. It sits beside r1 in the same ack, and the ack
        // still completes.
        cache.handleChatAck(ack("k1", AckPost.AckType.READ, "r1", "unknown"));
        assertEquals("AbsolutelyRead", row("SELECT read_state FROM chat_message_ WHERE delivery_id = ?", "a1"));
        assertEquals("AbsolutelyRead", row("SELECT read_state FROM bing_message_ WHERE delivery_id = ?", "a2"));
        // A message addressed to a bing is stored only in bing_message_, never in chat_message_.
        assertNull(row("SELECT 1 FROM chat_message_ WHERE delivery_id = ?", "a2"));
        // A handled ack leaves the cache: a repeated ack saves nothing.
        AtworkDatabaseHelper.getInstance().getDatabase().execSQL("DELETE FROM chat_message_");
        cache.handleChatAck(ack("k2", AckPost.AckType.READ, "r1"));
        // With the table emptied first, any row here would have to come from the second ack. None
        // does, because r1 was dropped from the cache when it was handled.
        assertNull(row("SELECT 1 FROM chat_message_"));

        addBing("b7");
        BingInfo bing = new BingInfo();
        bing.mBingId = "b7";
        cache.cacheBing("r2", bing);
        cache.handleBingAck(ack("k3", AckPost.AckType.READ, "r2"));
        // A cached bing is updated both as the in-memory BingInfo object and as its bing_ row.
        assertEquals(ReadState.AbsolutelyRead, bing.mReadState);
        assertEquals("AbsolutelyRead", row("SELECT read_state FROM bing_ WHERE bing_id = ?", "b7"));
    }

    @Test
    public void deliveredPostsAreMarkedSentAndLeaveTheCacheAndWalletTransfersConfirm() {
        // Seeds a pending transaction t1 on the server, so the test can watch the wallet message
        // confirm it.
        server.getData().add("transactions", JsonParser.parseString("{\"t1\":{\"payer\":\"u001\",\"payee\":\"u002\",\"amount\":5,\"status\":\"pending\"}}"));
        addBing("b2");
        ChatFileMessage reply = message(new ChatFileMessage(), "s1", "b2", MessageType.Bing);
        // The bing reply goes in through the sending list and the three user messages through the
        // pending list, and each list is emptied by its own mark call below.
        pending.addSendingMessage(reply);
        ChatBingMessage transfer = message(new ChatBingMessage(), "p1", "u002", MessageType.User);
        transfer.mTransactionId = "t1";
        pending.addPendingMessage(transfer);
        pending.addPendingMessage(message(new ChatPostMessage(), "p2", "u002", MessageType.User));
        pending.addPendingMessage(message(new ChatPostMessage(), "p3", "u002", MessageType.User));

        // Saving s1 writes its bing_message_ row with both statuses set and records it as the
        // bing's last reply. The "unknown" id is passed alongside and skipped.
        pending.markMessagesSent(Arrays.asList("s1", "unknown"));
        assertEquals("u001 b2 Bing Sended SENDED", row("SELECT from_id, to_id, to_type, chat_status, file_status FROM bing_message_ WHERE delivery_id = ?", "s1"));
        assertEquals("s1", row("SELECT last_reply_id FROM bing_ WHERE bing_id = ?", "b2"));

        // Only p1 carries a transaction id, but both p1 and p2 are marked Sended.
        pending.markWalletMessagesSent(Arrays.asList("p1", "p2"));
        assertEquals("Sended", row("SELECT chat_status FROM chat_message_ WHERE delivery_id = ?", "p1"));
        assertEquals("Sended", row("SELECT chat_status FROM chat_message_ WHERE delivery_id = ?", "p2"));
        // The first wallet_record_ row holds p1 and its status.
        assertEquals("p1 Sended", row("SELECT * FROM wallet_record_"));
        JsonObject t1 = server.getData().getAsJsonObject("transactions").getAsJsonObject("t1");
        // The server confirms t1 after the mark call returns, so its status is polled.
        Waiter.until(() -> "confirmed".equals(t1.get("status").getAsString()));
        // containsAll is used rather than equality, so other recorded actions and the arrival
        // order of these two do not matter.
        Waiter.until(() -> broadcasts.containsAll(Arrays.asList(BingStateHelper.ACTION_REFRESH_BING_STATE, BingStateHelper.ACTION_REFRESH_BING_LIST)));

        // Only what is still unsent is visited.
        List<String> visited = new ArrayList<>();
        // Only p3 is visited: p1 and p2 were sent above, and s1 was sent through the other list.
        pending.forEachMessage((BaseMessage m) -> visited.add(m.deliveryId));
        assertEquals(Collections.singletonList("p3"), visited);
        // Marking p3 sent as well empties what this test put into the shared cache.
        pending.markWalletMessagesSent(Collections.singletonList("p3"));
    }

    @Test
    public void confirmedUndosUpdateCacheStoreAndSessionAndRemoveAcksRemoveTheirMessages() {
        ChatPostMessage kept = message(new ChatPostMessage(), "m2", "peer9", MessageType.User);
        ChatPostMessage undone = message(new ChatPostMessage(), "m1", "peer9", MessageType.User);
        // The search manager holds m1, m2 and m3 for peer9, while the message cache holds only m1.
        // The undo must clear m1 from both places and keep m2 untouched.
        ChatSearchManager.getInstance().updateMessages(Arrays.asList(undone, kept, message(new ChatPostMessage(), "m3", "peer9", MessageType.User)));
        CacheManager.getInstance().cacheMessage(undone);
        ChatSession session = new ChatSession();
        session.identifier = "peer9";
        session.lastMessageText = "hello";
        // A stored session with text "hello" gives the undo a last message to overwrite.
        SessionDbService.getInstance().saveSession(session);
        UndoPost undo = new UndoPost();
        undo.deliveryId = "d1";
        undo.from = "u001";
        undo.to = "peer9";
        // This delivery time becomes the session's last_timestamp, as the row assert below shows
        // with 1234.
        undo.deliveryTime = 1234;
        undo.mEnvIds = Collections.singletonList("m1");
        pending.addUndoPost(undo);
        addBing("b3");
        BingSearchManager.getInstance().updateMessages(Collections.singletonList(message(new ChatPostMessage(), "r9", "b3", MessageType.Bing)));
        BingPost bingPost = new BingPost();
        bingPost.deliveryId = "d2";
        bingPost.mBingId = "b3";
        // A BingPost queued as an undo deletes its whole bing, so b3 gets a bing_ row and a
        // message r9 that should both go.
        pending.addUndoPost(bingPost);

        // Handles d1 and d2. The id "unknown" has no queued post and is passed through without
        // effect.
        pending.handleUndoPosts(Arrays.asList("d1", "d2", "unknown"));
        assertNull(row("SELECT 1 FROM chat_message_ WHERE delivery_id = ?", "m1"));
        assertEquals("m2", row("SELECT delivery_id FROM chat_message_ WHERE delivery_id = ?", "m2"));
        assertNull(CacheManager.getInstance().getMessage("m1"));
        // The session row's text becomes the withdrawal notice, and its timestamp becomes the
        // undo's delivery time.
        assertEquals("You withdrew a message 1234", row("SELECT last_message_text, last_timestamp FROM session_ WHERE identifier = ?", "peer9"));
        // The in-memory session in SessionManager gets the same text as the stored row.
        assertEquals("You withdrew a message", SessionManager.getInstance().getSession("peer9", null).lastMessageText);
        assertNull(row("SELECT 1 FROM bing_ WHERE bing_id = ?", "b3"));
        assertNull(row("SELECT 1 FROM bing_message_ WHERE to_id = ?", "b3"));
        // The exact list shows one undo broadcast for d1 and one chat refresh for the bing, with
        // no bing state or list refresh.
        Waiter.until(() -> broadcasts.equals(Arrays.asList("UNDO_MESSAGE_SEND_SUCCESSFULLY", BingChatFragment.ACTION_REFRESH)));

        // Handled undos leave the cache; with no session for the chat, only the broadcast is sent.
        UndoPost noSession = new UndoPost();
        noSession.deliveryId = "d3";
        noSession.from = "u001";
        noSession.to = "nobody9";
        pending.addUndoPost(noSession);
        // d1 was handled above and is gone from the cache, so it adds nothing. Only d3 produces a
        // third broadcast.
        pending.handleUndoPosts(Arrays.asList("d1", "d3"));
        Waiter.until(() -> 3 == broadcasts.size());
        assertEquals("UNDO_MESSAGE_SEND_SUCCESSFULLY", broadcasts.get(2));
        // The undo does not create a session for a chat that had none.
        assertNull(row("SELECT 1 FROM session_ WHERE identifier = ?", "nobody9"));

        // A REMOVE ack removes the messages it names; other acks remove nothing.
        pending.addAckPost(ack("k4", AckPost.AckType.REMOVE, "m2"));
        // k5 is a read ack naming m3, so m3 must survive while k4's REMOVE deletes m2.
        pending.addAckPost(ack("k5", AckPost.AckType.READ, "m3"));
        pending.handleAckPosts(Arrays.asList("k4", "k5"));
        assertNull(row("SELECT 1 FROM chat_message_ WHERE delivery_id = ?", "m2"));
        assertEquals("m3", row("SELECT delivery_id FROM chat_message_ WHERE delivery_id = ?", "m3"));
        // Removes the peer9 session this test created from the shared SessionManager.
        SessionManager.getInstance().removeSession("peer9");
    }

    /**
     * Runs the check and waits for its callback, then returns the answer. The done flag is kept
     * apart from the answer because the callback can deliver null, as the last assert shows.
     */
    private static Boolean check(String userId, Boolean isSpecialBot) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Boolean> answer = new AtomicReference<>();
        ChatPermissionChecker.checkChatPermission(userId, isSpecialBot, result -> {
            answer.set(result);
            done.set(true);
        });
        Waiter.until(done::get);
        return answer.get();
    }

    private static void connectionMode(String mode) {
        // Writes the domain's chat_settings.connection_mode, which the following checks read.
        TestSession.storeDomainSettings("{\"chat_settings\":{\"connection_mode\":\"" + mode + "\"}}");
    }

    @Test
    public void chatPermissionFollowsTheModeFriendsSessionsBotsAndSharedOrgs() {
        // Unlimited (the default): yes at once, on the calling thread.
        AtomicReference<Boolean> now = new AtomicReference<>();
        // No wait comes before the assert, so the callback must already have run inside
        // checkChatPermission.
        ChatPermissionChecker.checkChatPermission("u999", false, now::set);
        assertEquals(Boolean.TRUE, now.get());

        Relationship friend = new Relationship();
        friend.mUserId = "u002";
        // u002 gets a relationship record of type 1.
        friend.mType = 1;
        RelationshipRepository.getInstance().addRelationship(friend);
        ChatSession session = new ChatSession();
        // u003 gets only a stored session, with no relationship record.
        session.identifier = "u003";
        SessionDbService.getInstance().saveSession(session);

        connectionMode("FRIEND_ONLY");
        assertEquals(Boolean.TRUE, check("u002", false));
        assertEquals(Boolean.TRUE, check("u003", false));
        // u004 has neither a relationship nor a session and is refused under FRIEND_ONLY, even
        // with the special-bot flag set.
        assertEquals(Boolean.FALSE, check("u004", true));

        connectionMode("FRIEND_AND_ORG");
        // With the flag true, app1 is allowed under FRIEND_AND_ORG.
        assertEquals(Boolean.TRUE, check("app1", true));
        assertEquals(Boolean.FALSE, check("u004", false));
        // The flag changes the answer for the same user: u004, in org001 with u001, is refused
        // with false but allowed with null.
        assertEquals(Boolean.TRUE, check("u004", null));
        // u999 is outside org001 and is refused with a null flag.
        assertEquals(Boolean.FALSE, check("u999", null));
        server.stop();
        // With the server stopped, the lookup cannot complete, and the callback receives null
        // rather than true or false.
        assertNull(check("u004", null));
    }
}
