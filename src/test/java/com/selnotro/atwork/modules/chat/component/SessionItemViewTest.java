/*
 * Robolectric tests for how chat sessions are shown as rows, both in MainActivity's home list and
 * in a SessionItemView bound directly with bindSession. Sessions are created through
 * SessionManager, and their fields are set on the returned objects before binding. Some parts of a
 * row, such as a voice message's colour and the internal discussion label, settle asynchronously,
 * so tests idle the main looper before checking them. Two tests bind a second session before
 * idling, which checks that a late result for the first session does not land on the row.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.testing.TestSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001). */
@RunWith(RobolectricTestRunner.class)
public class SessionItemViewTest {

    /**
     * Started in setUp and stopped in tearDown. No test here reads its data.
     */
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

    /**
     * The nanoTime suffix keeps identifiers apart, so two calls with the same name, such as
     * "Unknown", create two distinct sessions.
     */
    private static ChatSession session(String name, SessionType type) {
        return SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier(name + System.nanoTime()).setType(type).setName(name));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void theHomeListsTheSessionsPinnedFirstAndOpensTheTappedOne() {
        // "Pinned" has no message or timestamp, but top = 1 still puts it before "Latest", which
        // has the newest timestamp and two unread ids shown as "2".
        ChatSession older = session("Pinned", SessionType.User);
        older.top = 1;
        ChatSession latest = session("Latest", SessionType.User);
        latest.lastTimestamp = System.currentTimeMillis();
        latest.lastMessageText = "See you";
        latest.addUnread("m1");
        latest.addUnread("m2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.main_session_list);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Pinned", text(first, R.id.chat_item_title));
        assertEquals(View.VISIBLE, visibility(first, R.id.iv_top_stick));
        assertEquals(View.GONE, visibility(first, R.id.chat_item_new_messages_count));
        assertEquals("Latest", text(second, R.id.chat_item_title));
        assertEquals("See you", text(second, R.id.chat_item_last_message));
        assertEquals("2", text(second, R.id.chat_item_new_messages_count));
        assertEquals(View.GONE, visibility(second, R.id.iv_line_chat_list));

        // Tapping position 1 opens the chat of "Latest", passed by identifier in EXTRA_IDENTIFIER.
        shadowOf(list).performItemClick(1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(latest.identifier, chat.getStringExtra(ChatDetailActivity.EXTRA_IDENTIFIER));
    }

    @Test
    public void thePreviewFollowsItsPrecedence() {
        // The same row is rebound by every bindSession call below, so state left over from an
        // earlier bind would show in it.
        SessionItemView row = new SessionItemView(BaseApplication.appContext);
        ChatSession session = session("Bob", SessionType.User);
        session.lastMessageText = "Lunch?";
        session.draft = "Sure";
        // The precedence checked below has five steps. An @ or urgent mark wins over the draft,
        // and an urgent one also blanks the last message. A red envelope hides the status and
        // colours the text #FF5858. Only a plain text message lets the draft show, and with no
        // draft the status hides.
        session.lastMessageShowType = ChatSession.MessageShowType.At;
        row.bindSession(session);
        assertEquals("[@ you]", text(row, R.id.chat_item_status_text));
        assertEquals("Lunch?", text(row, R.id.chat_item_last_message));

        session.lastMessageShowType = ChatSession.MessageShowType.Emergency;
        row.bindSession(session);
        assertEquals("[Urgent]", text(row, R.id.chat_item_status_text));
        assertEquals("", text(row, R.id.chat_item_last_message));

        session.lastMessageShowType = ChatSession.MessageShowType.RedEnvelope;
        row.bindSession(session);
        assertEquals(View.GONE, visibility(row, R.id.chat_item_status_text));
        assertEquals(Color.parseColor("#FF5858"), ((TextView) row.findViewById(R.id.chat_item_last_message)).getCurrentTextColor());

        session.lastMessageShowType = ChatSession.MessageShowType.Text;
        row.bindSession(session);
        assertEquals("[Draft]", text(row, R.id.chat_item_status_text));
        assertEquals("Sure", text(row, R.id.chat_item_last_message));

        session.draft = null;
        row.bindSession(session);
        assertEquals(View.GONE, visibility(row, R.id.chat_item_status_text));
        assertEquals("Lunch?", text(row, R.id.chat_item_last_message));
    }

    @Test
    public void anUnplayedVoiceFromAnotherIsRedAndTheMarksFollowTheSession() {
        SessionItemView row = new SessionItemView(BaseApplication.appContext);
        ChatSession session = session("Carol", SessionType.User);
        // The voice comes from u003, not alice, and is saved as the session's last message with
        // the preview text "[Voice]". Its play flag decides the colour of the preview.
        ChatVoiceMessage voice = new ChatVoiceMessage();
        voice.from = "u003";
        SessionManager.getInstance().saveMessage(session, voice, "[Voice]");
        session.lastMessageShowType = ChatSession.MessageShowType.Audio;
        session.lastMessageStatus = ChatStatus.Not_Send;
        session.mute = true;
        session.newMessageType = ChatSession.NewMessageType.RedDot;
        session.addUnread("v1");
        row.bindSession(session);
        // The colour is settled asynchronously, so the looper is idled before it is read. An
        // unplayed voice gives #FF5858.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView last = row.findViewById(R.id.chat_item_last_message);
        assertEquals(Color.parseColor("#FF5858"), last.getCurrentTextColor());
        // Not_Send shows the status image, mute shows the silence icon, and the RedDot type shows
        // a fixed mark instead of the count of one.
        assertEquals(View.VISIBLE, visibility(row, R.id.chat_item_status_image));
        assertEquals(View.VISIBLE, visibility(row, R.id.iv_notify_silence));
        assertEquals("\u25CF", text(row, R.id.chat_item_new_messages_count));

        // Marking the same voice object as played and rebinding turns the text grey, #888888.
        // Sended hides the status image, unmuting hides the silence icon, and the Icon type shows
        // newMessageContent.
        voice.play = true;
        session.lastMessageStatus = ChatStatus.Sended;
        session.mute = false;
        session.newMessageType = ChatSession.NewMessageType.Icon;
        session.newMessageContent = "new";
        row.bindSession(session);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#888888"), last.getCurrentTextColor());
        assertEquals(View.GONE, visibility(row, R.id.chat_item_status_image));
        assertEquals(View.GONE, visibility(row, R.id.iv_notify_silence));
        assertEquals("new", text(row, R.id.chat_item_new_messages_count));
        // hideNewMessageTip hides the count without a rebind.
        row.hideNewMessageTip();
        assertEquals(View.GONE, visibility(row, R.id.chat_item_new_messages_count));

        // the colour still being looked up for the voice doesn't reach the session bound next
        voice.play = false;
        row.bindSession(session);
        // Dan is bound before the looper runs, so the lookup started for Carol's unplayed voice is
        // still pending when the row changes.
        row.bindSession(session("Dan", SessionType.User));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#888888"), last.getCurrentTextColor());
    }

    @Test
    public void onlyAnInternalDiscussionIsLabelled() {
        SessionItemView row = new SessionItemView(BaseApplication.appContext);
        ChatSession group = session("Team", SessionType.Discussion);
        Discussion discussion = new Discussion();
        discussion.mDiscussionId = group.identifier;
        discussion.mOrgId = "org001";
        // The discussion is put in DiscussionCache with org001, so the label shows right after
        // binding, with no idling.
        DiscussionCache.getInstance().setDiscussion(discussion);
        row.bindSession(group);
        assertEquals(View.VISIBLE, visibility(row, R.id.iv_label_internal_discussion));

        // "Unknown" is not in the cache, and once the looper has run its lookup the label is
        // hidden.
        row.bindSession(session("Unknown", SessionType.Discussion));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(row, R.id.iv_label_internal_discussion));

        // the lookup still out for the unknown group leaves the label of the group bound next
        row.bindSession(session("Unknown", SessionType.Discussion));
        row.bindSession(group);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(row, R.id.iv_label_internal_discussion));
    }
}
