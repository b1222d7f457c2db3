/*
 * Robolectric tests drive the file detail screen for one chat file message against a
 * ReplacementServer whose JSON data the tests seed first and read afterwards. Each test builds a
 * message with received and opens FileDetailActivity on it with open. It then clicks buttons and
 * checks view visibility, the latest toast, the next started intent, local database rows through
 * count, or the server's data. Asynchronous results such as a finished download or a preview are
 * awaited with Waiter.until before any assertion. setUp signs in and seeds two medias, and
 * tearDown stops the server and clears the meeting state that one test sets on the VoipManager
 * singleton.
 */
package com.selnotro.atwork.modules.chat.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.modules.chat.activity.FileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;
import com.selnotro.atwork.utils.FileSizeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001); bob (u002) sent the received files. */
@RunWith(RobolectricTestRunner.class)
public class FileStatusViewTest {

    /**
     * Started in setUp and stopped in tearDown. Its getData object is the server state that tests
     * seed with medias and later inspect for uploaded medias and drive entries.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        // Seeds two medias under the "medias" key. m-notes holds "hello world", which is 11 UTF-8
        // bytes and matches the size of 11 that received gives every message. m-empty has no
        // content and backs the failed preview case. Medias not listed here, such as m-gone, are
        // absent from the server.
        JsonObject medias = new JsonObject();
        medias.addProperty("m-notes", Base64.getEncoder().encodeToString("hello world".getBytes(StandardCharsets.UTF_8)));
        medias.addProperty("m-empty", "");
        server.getData().add("medias", medias);
    }

    @After
    public void tearDown() {
        server.stop();
        // The meeting info lives on a singleton, so the value that audioDoesNotOpenDuringAMeeting
        // sets would otherwise carry into later tests.
        VoipManager.getInstance().setMeetingInfo(null);
    }

    /**
     * Builds an incoming message from bob to alice that is not yet downloaded. The random delivery
     * id keeps each message's database rows apart, so count can match on delivery_id. The file
     * type comes from the name, so "song.mp3" and "notes.txt" are typed differently. Callers
     * change fields afterwards for sender-side or other states.
     */
    private static ChatFileMessage received(String name, String mediaId) {
        ChatFileMessage message = new ChatFileMessage();
        message.deliveryId = UUID.randomUUID().toString();
        message.from = "u002";
        message.to = "u001";
        message.chatSendType = ChatSendType.RECEIVER;
        message.name = name;
        message.size = 11;
        message.mediaId = mediaId;
        message.fileStatus = FileStatus.NOT_DOWNLOAD;
        message.fileType = FileInfo.getFileType(name);
        return message;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are bound and
     * their visibility is set before the test reads them.
     */
    private static Activity open(ChatFileMessage message) {
        return Robolectric.buildActivity(FileDetailActivity.class,
                FileDetailActivity.createIntent(BaseApplication.appContext, "u002", message, null)).setup().get();
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Counts the rows in the table that match a where clause with exactly one ? placeholder, bound
     * to arg. The try-with-resources closes the cursor before the method returns.
     */
    private static int count(String table, String where, String arg) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(table, null, where, new String[]{arg}, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aReceivedFileDownloadsIsSavedAndOpens() {
        ChatFileMessage message = received("notes.txt", "m-notes");
        Activity detail = open(message);
        // Before the download only the download button shows, and its label carries the size as
        // formatted by FileSizeUtil.
        assertEquals(View.GONE, view(detail, R.id.file_transfer_open_local).getVisibility());
        assertEquals(View.VISIBLE, view(detail, R.id.file_transfer_re_send).getVisibility());
        assertEquals("Download (" + FileSizeUtil.formatFileSize(11) + ")", view(detail, R.id.file_transfer_re_send).getText().toString());

        view(detail, R.id.file_transfer_re_send).performClick();
        // The download runs asynchronously, and the open button appearing marks its end.
        Waiter.until(() -> View.VISIBLE == view(detail, R.id.file_transfer_open_local).getVisibility());
        // The file is saved under the app files dir in download/, with the message's name.
        File file = new File(detail.getFilesDir(), "download/notes.txt");
        assertTrue(file.exists());
        assertEquals(View.GONE, view(detail, R.id.file_transfer_re_send).getVisibility());
        // A finished download must persist both the message's DOWNLOADED status and a file_record
        // row for the saved path.
        assertEquals(1, count("chat_message_", "delivery_id = ? AND file_status = 'DOWNLOADED'", message.deliveryId));
        assertEquals(1, count("file_record", "file_path = ?", file.getPath()));

        view(detail, R.id.file_transfer_open_local).performClick();
        // Opening locally starts a web view whose control action URL points at the downloaded
        // file. Opening with others goes through a system chooser.
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertTrue(((com.selnotro.atwork.modules.app.model.WebViewControlAction) web.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION")).mUrl.endsWith("download/notes.txt"));
        view(detail, R.id.file_transfer_open_with_others).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void aDownloadNeedsAMediaAndAFailedOneCanBeRetried() {
        // With no media id the download is refused at once, with a toast and no wait.
        Activity noMedia = open(received("notes.txt", null));
        view(noMedia, R.id.file_transfer_re_send).performClick();
        assertEquals("This file cannot be downloaded", ShadowToast.getTextOfLatestToast());

        // a file still sending or one the server has delivered
        for (ChatStatus status : new ChatStatus[]{ChatStatus.Sending, ChatStatus.Sended}) {
            // m-gone was never seeded, so the server cannot serve it and the download fails for
            // each status in the loop.
            ChatFileMessage gone = received("gone.txt", "m-gone");
            gone.chatStatus = status;
            Activity missing = open(gone);
            view(missing, R.id.file_transfer_re_send).performClick();
            // The download button coming back is the retry path. The progress view is hidden
            // again, and the failure is stored as DOWNLOAD_FAIL under this delivery id.
            Waiter.until(() -> View.VISIBLE == view(missing, R.id.file_transfer_re_send).getVisibility());
            assertEquals("The file could not be downloaded", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, missing.findViewById(R.id.file_transfer_download_progress_view).getVisibility());
            assertEquals(1, count("chat_message_", "delivery_id = ? AND file_status = 'DOWNLOAD_FAIL'", gone.deliveryId));
        }
    }

    @Test
    public void aFailedSendIsUploadedAgain() throws Exception {
        // The file has to exist on disk because filePath points at it for the upload.
        File local = new File(BaseApplication.appContext.getFilesDir(), "report.txt");
        Files.write(local.toPath(), "quarterly".getBytes(StandardCharsets.UTF_8));
        // Reuses received but turns the message into alice's own one whose earlier send failed.
        // mediaId stays null, so the file has to be uploaded again.
        ChatFileMessage message = received("report.txt", null);
        message.from = "u001";
        message.chatSendType = ChatSendType.SENDER;
        message.chatStatus = ChatStatus.Not_Send;
        message.fileStatus = FileStatus.SEND_FAIL;
        message.filePath = local.getPath();
        // The receiver is registered before the activity opens, so no "add_sending_listener"
        // broadcast is missed.
        List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(BaseApplication.appContext).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("add_sending_listener"));
        Activity detail = open(message);
        assertEquals("Send again", view(detail, R.id.file_transfer_re_send).getText().toString());

        view(detail, R.id.file_transfer_re_send).performClick();
        Waiter.until(() -> 1 == broadcasts.size());
        Waiter.until(() -> View.VISIBLE == view(detail, R.id.file_transfer_open_local).getVisibility());
        // setUp seeded two medias, so a count of three shows that the upload reached the server: 2
        // + 1 = 3.
        assertEquals(3, server.getData().getAsJsonObject("medias").size());
        // The broadcast carries the same delivery id, so the resend reuses the failed message
        // rather than creating a new one.
        ChatFileMessage sent = (ChatFileMessage) broadcasts.get(0).getSerializableExtra("bundle_file_message");
        assertEquals(message.deliveryId, sent.deliveryId);
    }

    @Test
    public void aTransferIsCancelledAfterConfirming() {
        ChatFileMessage message = received("notes.txt", "m-notes");
        // A message already in DOWNLOADING shows the progress view as soon as the screen opens.
        message.fileStatus = FileStatus.DOWNLOADING;
        Activity detail = open(message);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_transfer_download_progress_view).getVisibility());
        detail.findViewById(R.id.file_transfer_cancel).performClick();
        // Cancel only takes effect once the dialog's confirm button is pressed. After that the
        // progress view hides and the download button returns.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.file_transfer_download_progress_view).getVisibility());
        assertEquals(View.VISIBLE, view(detail, R.id.file_transfer_re_send).getVisibility());
    }

    @Test
    public void audioDoesNotOpenDuringAMeeting() throws Exception {
        File song = new File(BaseApplication.appContext.getFilesDir(), "song.mp3");
        Files.write(song.toPath(), new byte[]{1});
        ChatFileMessage message = received("song.mp3", "m-notes");
        // A downloaded audio file whose path exists on disk.
        message.fileStatus = FileStatus.DOWNLOADED;
        message.filePath = song.getPath();
        Activity detail = open(message);
        // The meeting starts after the screen has opened, so the check happens when the button is
        // clicked, not when the screen opens.
        VoipManager.getInstance().setMeetingInfo(new VoipManager.MeetingInfo("meeting-1"));
        view(detail, R.id.file_transfer_open_with_others).performClick();
        // No activity starts, and the toast is the app's string resource for the meeting case.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(detail.getString(R.string.alert_is_handling_voip_meeting_click_voip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOnlinePreviewShowsThePagesOrWhyNot() {
        Activity detail = open(received("notes.txt", "m-notes"));
        // The preview of notes.txt has one page, and the file detail group hides while the pager
        // shows.
        view(detail, R.id.preview_online).performClick();
        ViewPager pager = detail.findViewById(R.id.preview_file_pager);
        Waiter.until(() -> View.VISIBLE == pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.file_detail_group).getVisibility());

        // After the plain signIn in setUp, no watermark shows.
        assertEquals(View.GONE, detail.findViewById(R.id.watermark_view).getVisibility());

        // the seed domain's chat file settings, stored at sign-in: a watermark on previews
        TestSession.signInOnScreen("alice", "alice123");
        // With the settings stored by signing in on screen, the more button is visible and the
        // preview gets a watermark.
        Activity marked = open(received("notes.txt", "m-notes"));
        assertEquals(View.VISIBLE, marked.findViewById(R.id.title_bar_main_more_btn).getVisibility());
        view(marked, R.id.preview_online).performClick();
        Waiter.until(() -> View.VISIBLE == marked.findViewById(R.id.watermark_view).getVisibility());
        // read-only files have no more menu
        TestSession.storeDomainSettings("{\"chat_file_settings\":{\"read_only\":true}}");
        assertEquals(View.GONE, open(received("notes.txt", "m-notes")).findViewById(R.id.title_bar_main_more_btn).getVisibility());
        // Restores empty domain settings before the empty-file case.
        TestSession.storeDomainSettings("{}");

        // The empty media opens, but its preview fails with a toast.
        Activity empty = open(received("empty.txt", "m-empty"));
        view(empty, R.id.preview_online).performClick();
        Waiter.until(() -> "The file could not be converted for preview".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMoreMenuForwardsOrSavesToTheDrive() {
        Activity detail = open(received("notes.txt", "m-notes"));
        // The more menu is a popup window with two items. Index 0 forwards through
        // UserSelectActivity, and index 1 saves to the drive.
        detail.findViewById(R.id.title_bar_main_more_btn).performClick();
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals(UserSelectActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // each file is saved by its media into alice's drive, and the detail toasts once the server has it;
        // a media the server doesn't have is refused with its message and saves nothing
        for (String media : new String[]{"m-notes", "m-gone"}) {
            // The file name comes from the media id: "m-notes".substring(2) is "notes", which
            // gives notes.txt, and "m-gone" gives gone.txt.
            Activity file = open(received(media.substring(2) + ".txt", media));
            file.findViewById(R.id.title_bar_main_more_btn).performClick();
            ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
            // The drive screen is started for a result. The test therefore builds that screen from
            // the intent, presses done, and hands its result code and intent back to the detail
            // activity.
            Intent save = shadowOf(file).getNextStartedActivityForResult().intent;
            assertEquals(SaveToDropboxActivity.class.getName(), save.getComponent().getClassName());
            Activity drive = Robolectric.buildActivity(SaveToDropboxActivity.class, save).setup().get();
            drive.findViewById(R.id.dropbox_done).performClick();
            // Waits for either the drive screen finishing after a save or the server's refusal
            // toast.
            Waiter.until(() -> drive.isFinishing() || "media not found".equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(file).receiveResult(save, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
            assertEquals("m-gone".equals(media) ? "media not found" : "Saved to the drive", ShadowToast.getTextOfLatestToast());
        }
        // Only m-notes ends up in alice's drive, under the key "User/u001", with its name, size
        // and media id.
        assertEquals("[{\"name\":\"notes.txt\",\"size\":11,\"media_id\":\"m-notes\"}]",
                server.getData().getAsJsonObject("dropboxes").get("User/u001").toString());
    }
}
