/*
 * Robolectric UI tests for the bing screens: the detail with its media and replies, a refused
 * reply and its resend, the read-status list split by confirmation, and composing a new bing. Each
 * test starts a server, signs in alice and loads bing page 0 before any screen opens. Activities
 * that taps start are read from the application shadow's queue, one intent per call. Views filled
 * later are polled with Waiter.until. The h3000dp qualifier gives a tall screen, so the recycler
 * views lay out every row and getChildCount counts them all.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.BingRepository;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingReadStatusActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.selnotro.atwork.modules.bing.fragment.BingReadStatusFragment;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class BingDetailTest {

    /**
     * The content views a reply row may show. The detail test records, row by row, which of these
     * is visible.
     */
    private static final int[] CONTENTS = {R.id.tv_text_message, R.id.iv_image_message, R.id.fl_gif_message, R.id.iv_sticker_message,
            R.id.tv_bing_voice, R.id.rl_other_message, R.id.tv_confirm};

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        BingService.getInstance().fetchPage(0);
    }

    @After
    public void tearDown() {
        // Resets the meeting info that the detail test puts on the VoipManager singleton.
        VoipManager.getInstance().setMeetingInfo(null);
        server.stop();
    }

    private static Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start
        // and returns null when none is queued.
        return shadowOf((Application) BaseApplication.appContext).getNextStartedActivity();
    }

    private static Intent awaitStarted() {
        // A one-slot array lets the lambda keep the intent it polled. This is used where the start
        // follows a profile lookup rather than the tap itself.
        Intent[] intent = new Intent[1];
        Waiter.until(() -> null != (intent[0] = started()));
        return intent[0];
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** J27-J29: one bing with its links and files (download, open) and its replies of each kind with their taps. */
    @Test
    public void detailShowsMediaAndReplies() {
        Activity activity = Robolectric.buildActivity(BingDetailActivity.class, BingDetailActivity.newIntent(BaseApplication.appContext, "b12")).setup().get();
        RecyclerView media = activity.findViewById(R.id.rv_bing_media);
        RecyclerView replies = activity.findViewById(R.id.rv_bing_replies);
        // Two media items (a link and a file) and eight replies are expected.
        Waiter.until(() -> 2 == media.getChildCount() && 8 == replies.getChildCount());
        assertEquals("Release plan", text(media.getChildAt(0), R.id.tv_title));
        // The link shows no download status; the file starts as "Not downloaded".
        assertEquals(View.GONE, media.getChildAt(0).findViewById(R.id.tv_download_status).getVisibility());
        assertEquals("Not downloaded", text(media.getChildAt(1), R.id.tv_download_status));
        media.getChildAt(0).performClick();
        // Tapping the link opens its URL.
        assertEquals("https://wiki.example/release", started().getDataString());
        media.getChildAt(1).performClick();
        media.getChildAt(1).performClick(); // a second tap before the list is laid out again is dropped
        Waiter.until(() -> "Downloaded".equals(text(media.getChildAt(1), R.id.tv_download_status)));
        // Once downloaded, a tap opens the local copy, whose path ends in bing/bm1/checklist.txt.
        media.getChildAt(1).performClick();
        assertTrue(started().getDataString().endsWith("bing/bm1/checklist.txt"));

        TextView confirm = activity.findViewById(R.id.tv_bing_detail_confirm);
        // The confirm bar counts 2 of 4 confirmed, and tapping it opens the read status with this
        // bing's id.
        assertEquals("Confirmed 2 of 4", confirm.getText().toString());
        confirm.performClick();
        assertEquals("b12", started().getStringExtra("bing_id"));

        List<String> shown = new ArrayList<>();
        // Collects the name of each visible content view, row by row. The expected order is text,
        // image, gif, sticker, voice, two rl_other_message rows (a file and a link) and a confirm
        // row.
        for (int i = 0; i < 8; i++) {
            for (int id : CONTENTS) {
                if (View.VISIBLE == replies.getChildAt(i).findViewById(id).getVisibility()) {
                    shown.add(activity.getResources().getResourceEntryName(id));
                }
            }
        }
        assertEquals(List.of("tv_text_message", "iv_image_message", "fl_gif_message", "iv_sticker_message", "tv_bing_voice",
                "rl_other_message", "rl_other_message", "tv_confirm"), shown);
        assertEquals("Please confirm", text(replies.getChildAt(0), R.id.tv_text_message));
        assertEquals("7\"", text(replies.getChildAt(4), R.id.tv_bing_voice));
        assertEquals("checklist.txt", text(replies.getChildAt(5), R.id.tv_title));
        assertEquals("https://status.example", text(replies.getChildAt(6), R.id.tv_content));
        // Only the last row hides its bottom divider.
        assertEquals(View.VISIBLE, replies.getChildAt(0).findViewById(R.id.v_bottom_line).getVisibility());
        assertEquals(View.GONE, replies.getChildAt(7).findViewById(R.id.v_bottom_line).getVisibility());
        // The sender's name is filled in after the rows appear.
        Waiter.until(() -> "Bob Li".equals(text(replies.getChildAt(0), R.id.tv_name)));

        // A long press on a text reply copies it to the clipboard.
        replies.getChildAt(0).findViewById(R.id.tv_text_message).performLongClick();
        assertEquals("Please confirm", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        replies.getChildAt(1).findViewById(R.id.fl_content).performClick();
        assertTrue(started().getDataString().contains("v1/medias/bm2"));
        replies.getChildAt(1).findViewById(R.id.fl_content).performClick();
        // A second tap right after the first starts nothing.
        assertEquals(null, started());

        // The adapter's message list is read directly to check the voice message's playing flag.
        ChatVoiceMessage voice = (ChatVoiceMessage) ((BingReplyListAdapter) replies.getAdapter()).messages.get(4);
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View voiceContent = replies.getChildAt(4).findViewById(R.id.fl_content);
        // Advances the main looper 600 ms before each tap, keeping the taps apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        voiceContent.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap plays, the second stops, and a third during a voice meeting only shows a
        // toast.
        assertTrue(voice.playing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        voiceContent.performClick();
        assertFalse(voice.playing);
        VoipManager.getInstance().setMeetingInfo(new VoipManager.MeetingInfo("m1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        voiceContent.performClick();
        assertFalse(voice.playing);
        assertEquals("You are in a voice meeting", ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        replies.getChildAt(5).findViewById(R.id.fl_content).performClick();
        // The file reply opens the same downloaded file as the media list.
        assertTrue(started().getDataString().endsWith("bing/bm1/checklist.txt"));
        replies.getChildAt(0).findViewById(R.id.chat_left_multipart_avatar).performClick();
        // The avatar tap starts the sender's profile only after a lookup, so it is awaited.
        assertEquals("u002", awaitStarted().getStringExtra("EXTRA_USER_ID"));
    }

    /** J23-J26: the members split by their receipts with the counted title, the toggle, a member's profile and back. */
    @Test
    public void aReplyTheServerRefusesShowsTheResendWhichSendsItOnceAllowed() {
        Activity activity = Robolectric.buildActivity(BingDetailActivity.class, BingDetailActivity.newIntent(BaseApplication.appContext, "b12")).setup().get();
        RecyclerView replies = activity.findViewById(R.id.rv_bing_replies);
        Waiter.until(() -> 8 == replies.getChildCount());
        JsonObject bing = server.getData().getAsJsonArray("bings").get(0).getAsJsonObject();
        // Removing alice (u001) from the bing's members makes the server refuse her reply.
        bing.getAsJsonArray("members").remove(new JsonPrimitive("u001"));

        ((EditText) activity.findViewById(R.id.bing_detail_reply_input)).setText("On it");
        activity.findViewById(R.id.bing_detail_reply_send).performClick();
        // The reply appears as row nine marked "Not sent", and the server still holds eight
        // replies.
        Waiter.until(() -> 9 == replies.getChildCount() && "Not sent".equals(text(replies.getChildAt(8), R.id.chat_send_status)));
        View status = replies.getChildAt(8).findViewById(R.id.chat_send_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(8, bing.getAsJsonArray("replies").size());

        // With alice restored, tapping the status resends the reply; the status hides and the
        // server's ninth reply is hers.
        bing.getAsJsonArray("members").add("u001");
        status.performClick();
        Waiter.until(() -> View.GONE == replies.getChildAt(8).findViewById(R.id.chat_send_status).getVisibility());
        JsonObject reply = bing.getAsJsonArray("replies").get(8).getAsJsonObject();
        assertEquals("u001: On it", reply.get("from").getAsString() + ": " + reply.get("text").getAsString());
    }

    @Test
    public void readStatusSplitsMembers() {
        Activity activity = Robolectric.buildActivity(BingReadStatusActivity.class,
                BingReadStatusActivity.newIntent(BaseApplication.appContext, "b12", BingReadStatusFragment.ReadStatus.Unread)).setup().get();
        ListView list = activity.findViewById(R.id.group_read_un_read_list_view);
        TextView title = activity.findViewById(R.id.title_bar_common_title);
        TextView toggle = activity.findViewById(R.id.title_bar_common_right_text);
        // Opened on the unconfirmed list, the title counts two members and the toggle offers the
        // other list.
        Waiter.until(() -> "Not confirmed (2)".equals(title.getText().toString()));
        assertEquals("Confirmed", toggle.getText().toString());
        // Toggling swaps the title and the label; the confirmed list starts with u003, and its
        // second item opens u002's profile.
        toggle.performClick();
        assertEquals("Confirmed (2)", title.getText().toString());
        assertEquals("Not confirmed", toggle.getText().toString());
        assertEquals("u003", ((Employee) list.getItemAtPosition(0)).getId());
        shadowOf(list).performItemClick(1);
        assertEquals("u002", awaitStarted().getStringExtra("EXTRA_USER_ID"));
        activity.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(activity.isFinishing());

        // Without a status, the list stays empty once the loading dialog hides, and the toggle
        // then shows two members.
        Intent noStatus = BingReadStatusActivity.newIntent(BaseApplication.appContext, "b12", null);
        Activity other = Robolectric.buildActivity(BingReadStatusActivity.class, noStatus).setup().get();
        ListView otherList = other.findViewById(R.id.group_read_un_read_list_view);
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, otherList.getCount());
        other.findViewById(R.id.title_bar_common_right_text).performClick();
        assertEquals(2, otherList.getCount());
    }

    /** A new bing goes to the picked members on the server and into the list's store; an empty one is refused. */
    @Test
    public void newBingSendsToPickedMembers() {
        ArrayList<String> members = new ArrayList<>(List.of("u002"));
        Activity activity = Robolectric.buildActivity(NewBingActivity.class,
                NewBingActivity.newIntent(BaseApplication.appContext, new BingSourceInfo(SourceType.USER), members)).setup().get();
        TextView send = activity.findViewById(R.id.title_bar_common_right_text);
        // Sending with empty content shows an error toast and keeps the screen open.
        send.performClick();
        Waiter.until(() -> "The bing was not sent".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_bing_members).performClick();
        // The member picker's intent is taken from the queue and answered with a result.
        Intent pick = started();
        Employee carol = new Employee();
        carol.mUserId = "u003";
        // The selected contacts are read from this holder when the result arrives; carol replaces
        // the preset u002, leaving one member.
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(List.of(carol));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals("Members: 1", ((TextView) activity.findViewById(R.id.tv_bing_members)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_bing_content)).setText("Server down");
        // With content set, sending finishes the activity.
        send.performClick();
        Waiter.until(activity::isFinishing);
        JsonArray bings = server.getData().getAsJsonArray("bings");
        JsonObject bing = bings.get(bings.size() - 1).getAsJsonObject();
        assertEquals("Server down", bing.get("content").getAsString());
        // The server's newest bing lists the sender u001 plus the picked u003, and the local
        // repository holds it under its id.
        assertEquals("[\"u001\",\"u003\"]", bing.get("members").toString());
        assertEquals("Server down", BingRepository.getInstance().queryBings(bing.get("bing_id").getAsString()).get(0).mContent);
    }
}
