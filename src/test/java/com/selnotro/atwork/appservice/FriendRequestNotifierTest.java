/*
 * Drives FriendRequestNotifier.handleFriendOperation with hand-built friend notify messages while
 * alice is signed in, then checks the sessions, relationships, stored users and posted
 * notifications. In these tests, requests from other users collect in one notice session keyed by
 * the message's sender, and alice's own request is ignored. Approvals add a friend relationship, a
 * user session, an unread count and a notification, and removals delete the relationship.
 * Notifications are read from Robolectric's shadow NotificationManager, and database state from
 * raw COUNT queries.
 */
package com.selnotro.atwork.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.R;
import com.selnotro.atwork.biz.manager.FriendDataManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.friend.FriendNotifyMessage;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001); bob is u002, carol u003. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestNotifierTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static UserInfo party(String userId, String name) {
        UserInfo party = new UserInfo();
        party.mUserId = userId;
        party.mDomainId = "atwork";
        party.mName = name;
        return party;
    }

    /**
     * The delivery id and sender are random so that messages from separate calls never collide; a
     * test that needs a shared notice session copies from across messages. The delivery time is
     * fixed at 1000.
     */
    private static FriendNotifyMessage message(FriendNotifyMessage.Operation operation, UserInfo addresser, UserInfo operator) {
        FriendNotifyMessage message = new FriendNotifyMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.deliveryTime = 1000;
        message.from = "friends-" + UUID.randomUUID();
        message.mFromDomain = "atwork";
        message.mOperation = operation;
        message.mAddresser = addresser;
        message.mOperator = operator;
        return message;
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) BaseApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * COUNT(*) always returns exactly one row, so the first row is read without checking
     * moveToFirst's result.
     */
    private static int count(String sql, String... args) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(sql, args)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    /**
     * A friend is a relationship row of type 1 for that user.
     */
    private static boolean isFriend(String userId) {
        return 1 == count("SELECT COUNT(*) FROM relationship_ WHERE user_id = ? AND type = 1", userId);
    }

    @Test
    public void requestsFromAnotherUserGoToOneNewFriendsNoticeSession() {
        FriendNotifyMessage first = message(FriendNotifyMessage.Operation.APPLYING, party("u002", "Bob Li"), null);
        FriendRequestNotifier.handleFriendOperation(first, true);
        FriendNotifyMessage second = message(FriendNotifyMessage.Operation.APPLYING, party("u003", "Carol Wang"), null);
        // Both requests share one sender, so they land in a single notice session: one row, two
        // unread, and Carol's later request as both the last message text and the only
        // notification.
        second.from = first.from;
        FriendRequestNotifier.handleFriendOperation(second, true);

        // The name literal is the exact session name that the notifier stores for the notice
        // session.
        assertEquals(1, count("SELECT COUNT(*) FROM session_ WHERE identifier = ? AND type = 'Notice' AND name = '新的朋友'", first.from));
        ChatSession session = SessionManager.getInstance().getSession(first.from, null);
        assertEquals(2, session.getUnread());
        assertEquals("Carol Wang wants to add you as a friend", session.lastMessageText);
        assertEquals(1, notifications().size());
        assertEquals("Carol Wang wants to add you as a friend", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void ownRequestDoesNothing() {
        // The addresser is alice (u001) herself, so no session is created and no notification is
        // posted.
        FriendNotifyMessage mine = message(FriendNotifyMessage.Operation.APPLYING, party("u001", "Alice Chen"), null);
        FriendRequestNotifier.handleFriendOperation(mine, true);

        assertNull(SessionManager.getInstance().getSession(mine.from, null));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void approvalByThePeerAddsTheFriendRefreshesThemCountsUnreadAndNotifies() {
        // The addresser is alice and the operator is bob, so bob approved alice's request. He
        // becomes a friend, and a User session keyed by u002 gets one unread message with the
        // acceptance tip. The notification carries the operator's name "Bob" as its title.
        FriendRequestNotifier.handleFriendOperation(message(FriendNotifyMessage.Operation.APPROVED, party("u001", "Alice Chen"), party("u002", "Bob")), true);

        assertTrue(isFriend("u002"));
        ChatSession session = SessionManager.getInstance().getSession("u002", null);
        assertEquals(SessionType.User, session.type);
        assertEquals(1, session.getUnread());
        String tip = BaseApplication.appContext.getString(R.string.other_accept_friend_tip);
        assertEquals(tip, session.lastMessageText);
        Notification notification = notifications().get(0);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(tip, notification.extras.getString(Notification.EXTRA_TEXT));

        // The user is refreshed from the server: its name there is "Bob Li".
        Waiter.until(() -> 1 == count("SELECT COUNT(*) FROM user_ WHERE user_id = 'u002' AND name = 'Bob Li'"));
        // The same refresh also records bob's online status as false.
        assertEquals(Boolean.FALSE, UserInfoManager.getInstance().getOnlineStatus("u002"));
    }

    @Test
    public void myApprovalNamesTheApplicantInTheNotice() {
        // When alice is the operator, the notice names the applicant, Carol Wang.
        FriendRequestNotifier.handleFriendOperation(message(FriendNotifyMessage.Operation.APPROVED, party("u003", "Carol Wang"), party("u001", "Alice Chen")), true);

        assertEquals("You accepted the friend request of Carol Wang. You can chat now.", SessionManager.getInstance().getSession("u003", null).lastMessageText);
    }

    @Test
    public void withNotificationsOffNoneIsPosted() {
        // With notices turned off, neither call posts a notification, yet carol's user session
        // still counts one unread. The APPLYING message goes to a separate notice session keyed by
        // its random sender, and carol is still fetched into user_.
        OrganizationSettingsHelper.getInstance().setNoticeEnabled(BaseApplication.appContext, false);
        FriendRequestNotifier.handleFriendOperation(message(FriendNotifyMessage.Operation.APPROVED, party("u001", "Alice Chen"), party("u003", "Carol Wang")), true);
        FriendRequestNotifier.handleFriendOperation(message(FriendNotifyMessage.Operation.APPLYING, party("u003", "Carol Wang"), null), true);

        assertTrue(notifications().isEmpty());
        assertEquals(1, SessionManager.getInstance().getSession("u003", null).getUnread());
        Waiter.until(() -> 1 == count("SELECT COUNT(*) FROM user_ WHERE user_id = 'u003'"));
    }

    @Test
    public void removalDeletesTheRelationship() {
        Relationship relationship = new Relationship();
        relationship.mUserId = "u003";
        relationship.mType = 1;
        // A friend relationship is added first, with no callback, so the removal has something to
        // delete.
        FriendDataManager.getInstance().addRelationship(relationship, null);
        assertTrue(isFriend("u003"));

        FriendRequestNotifier.handleFriendOperation(message(FriendNotifyMessage.Operation.REMOVED, party("u003", "Carol Wang"), party("u001", "Alice Chen")), true);

        assertFalse(isFriend("u003"));
    }
}
