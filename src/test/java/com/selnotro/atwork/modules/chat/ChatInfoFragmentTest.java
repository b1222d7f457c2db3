/*
 * Drives the chat info screen end to end under Robolectric. Each test seeds the replacement
 * server's JSON data, opens a session's chat screen, taps its title to reach ChatInfoActivity, and
 * then works the switches, member grid, rows and dialogs. Results are checked in the server's
 * data, the local database and singletons, and the toasts, dialogs and started intents. Pickers
 * and detail pages are built by hand from the intents the screens start. Their results go back
 * through receiveResult or by calling the fragment's onActivityResult directly. Several tests sign
 * in through the sign-in screen, which changes which user the screens act for.
 */
package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.SessionDbService;
import com.foreverht.db.service.repository.WatermarkDbService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.ConfigSettingManager;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.setting.SettingKey;
import com.selnotro.atwork.infrastructure.model.setting.SettingScope;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.FileDetailActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.image.activity.ImageSelectActivity;
import com.selnotro.atwork.testing.FakeMediaStore;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.manager.ChatNotifyManager;
import com.selnotro.atwork.modules.common.fragment.AvatarSelectFragment;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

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
import java.util.Collections;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001); group d9 of u001..u005, owned by alice unless a test changes it. */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoFragmentTest {

    private ReplacementServer server;
    /**
     * This is the discussion object placed in the server data, and the server edits it in place.
     * Tests read the server's changes from it and edit it to change what the server answers.
     */
    private JsonObject group;
    private ChatInfoActivity activity;
    /**
     * openInfo sets this, so tests can pause and resume the same info screen to make it reload.
     */
    private org.robolectric.android.controller.ActivityController<ChatInfoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        // Gson's JsonParser reads in lenient mode, which accepts the single quotes used throughout
        // these seeds.
        group = JsonParser.parseString("{'discussion_id':'d9','name':'Team','domain_id':'atwork','owner':'u001',"
                + "'intro':'Our team','members':['u001','u002','u003','u004','u005']}").getAsJsonObject();
        JsonArray discussions = new JsonArray();
        discussions.add(group);
        server.getData().add("discussions", discussions);
    }

    @After
    public void tearDown() {
        server.stop();
        // SessionManager is a singleton that keeps sessions across tests. Clearing its map keeps
        // one test's sessions from showing in the next test.
        SessionManager.getInstance().sessionsByIdentifier.clear();
    }

    /** Opens the chat screen of the session and taps its title, as the user does. */
    private void open(String id, SessionType type, String name) {
        // The session has to exist before ChatDetailActivity is built from its id.
        SessionManager.getInstance().createOrUpdateSession(new SessionBuilder().setIdentifier(id).setType(type).setName(name).setDomainId("atwork"));
        openInfo(Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(BaseApplication.appContext, id)).setup().get());
    }

    private void openInfo(Activity chat) {
        chat.findViewById(R.id.chat_detail_title).performClick();
        // Builds the info screen from the very intent the title tap started, so its extras are the
        // ones the chat screen chose.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatInfoActivity.class.getName(), started.getComponent().getClassName());
        controller = Robolectric.buildActivity(ChatInfoActivity.class, started).setup();
        activity = controller.get();
        // Idling runs the fragment transaction that puts ChatInfoFragment into the container.
        idle();
    }

    private android.support.v4.app.Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private static void confirm() {
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_dialog_confirm).performClick();
    }

    /** The next screen this one starts, once it has started it. */
    private Intent started(Class<?> type) {
        // A one-slot array lets the lambda store the intent. Each poll consumes one started
        // intent, so if a different screen starts first, the class assert fails.
        Intent[] next = {null};
        Waiter.until(() -> null != (next[0] = shadowOf(activity).getNextStartedActivity()));
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private JsonObject settings() {
        // Returns null until the server has written settings for the group.
        return group.getAsJsonObject("settings");
    }

    private void waitText(int id, String text) {
        Waiter.until(() -> text.equals(text(id).getText().toString()));
    }

    @Test
    public void ownerSeesGroupAndChangesItsSettings() {
        open("d9", SessionType.Discussion, "Team");
        waitText(R.id.chat_info_group_name, "Team");
        // Group name, member count and intro show what the server seeded. Because u001 owns d9,
        // the exit row reads as dismissing the group.
        assertEquals("5 people", text(R.id.chat_info_group_count).getText().toString());
        assertEquals("Our team", text(R.id.chat_info_detail_info).getText().toString());
        assertEquals("Dismiss group", text(R.id.exit_group).getText().toString());
        Waiter.until(() -> "Alice Chen".contentEquals(text(R.id.chat_info_group_owner).getText()));
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        // The grid counts its two keys as cells: 5 members plus add and remove give 7.
        assertEquals(7, grid.getCount()); // add, remove and 5 members

        click(R.id.sb_can_member_handle);
        Waiter.until(((WorkplusSwitchCompat) activity.findViewById(R.id.sb_can_member_handle))::isChecked);
        // The switch flips only_owner_add on the server's copy of the group.
        assertTrue(settings().get("only_owner_add").getAsBoolean());
        boolean[] stored = {false};
        // stored is asserted right after this call, so the callback runs before querySetting
        // returns. The setting is also kept locally.
        ConfigSettingManager.querySetting("d9", SettingScope.DISCUSSION, SettingKey.ONLY_OWNER_ADD, setting -> stored[0] = setting.isOpen());
        assertTrue(stored[0]);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_settings_group).getVisibility());
        click(R.id.group_watermark_switcher);
        Waiter.until(() -> settings().get("watermark").getAsBoolean());
        // Turning the watermark on writes it to the server and also stores a local watermark
        // record for the discussion.
        Waiter.until(() -> WatermarkDbService.getInstance().hasWatermark(new Watermark("d9", Watermark.SourceType.DISCUSSION)));
        // Changing the other switches leaves weixin_sync off.
        assertFalse(settings().get("weixin_sync").getAsBoolean());
    }

    @Test
    public void ownerRemovesAMemberAndHandsOverTheGroup() {
        open("d9", SessionType.Discussion, "Team");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        Waiter.until(() -> grid.getCount() == 7);
        // Position 1 is the remove key. It puts the grid into remove mode, and each member cell
        // then shows a remove button.
        grid.performItemClick(null, 1, 1); // remove mode
        // the owner can't be removed
        ((com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView) grid.getAdapter().getView(2, null, grid))
                .findViewById(R.id.user_remove).performClick();
        assertEquals("The group owner can't be removed", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // past the double-tap guard
        // Position 3 is u002, the second member in the seeded order.
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.user_remove).performClick();
        Waiter.until(() -> "Member removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(group.getAsJsonArray("members").toString().contains("u002"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the delayed refresh
        // After the delayed refresh the count drops from 5 to 4.
        assertEquals("4 people", text(R.id.chat_info_group_count).getText().toString());

        click(R.id.rl_transfer_owner);
        // The transfer row starts the member picker for a result; the test builds the picker from
        // that request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.discussion_member_list);
        assertEquals(3, list.getCount()); // not alice herself
        // The remaining members are u001, u003, u004 and u005. The picker leaves out the caller,
        // so its first row is u003.
        list.performItemClick(null, 0, 0);
        // Request code 2 carries the picker's choice back. The data is null, and the transfer
        // still goes through to the row picked above.
        fragment().onActivityResult(2, Activity.RESULT_OK, null);
        Waiter.until(() -> "u003".equals(group.get("owner").getAsString()));
        // Either the exit label changing to leave or the transfer row being hidden shows that u001
        // is no longer treated as owner.
        Waiter.until(() -> "Leave group".contentEquals(text(R.id.exit_group).getText()) || View.GONE == activity.findViewById(R.id.rl_transfer_owner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_owner_handle_area).getVisibility());
    }

    @Test
    public void memberAddsUsersUnlessOnlyTheOwnerMayThenLeaves() {
        // With u003 as owner, the signed-in user is an ordinary member.
        group.addProperty("owner", "u003");
        open("d9", SessionType.Discussion, "Team");
        waitText(R.id.chat_info_group_count, "5 people"); // the group has loaded
        waitText(R.id.exit_group, "Leave group");
        // Copies the fourth seeded user as a template, so the server knows a user u006 to add.
        JsonObject more = server.getData().getAsJsonArray("users").get(3).getAsJsonObject().deepCopy();
        more.addProperty("user_id", "u006");
        server.getData().getAsJsonArray("users").add(more);
        List<ShowListItem> picks = new ArrayList<>();
        com.selnotro.atwork.infrastructure.model.user.User u6 = new com.selnotro.atwork.infrastructure.model.user.User();
        u6.mUserId = "u006";
        picks.add(u6);
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(picks);
        // Request code 1 is the add-members result. The picks are read from SelectedContactHolder,
        // not from the intent.
        fragment().onActivityResult(1, Activity.RESULT_OK, null);
        Waiter.until(() -> group.getAsJsonArray("members").size() == 6);
        Waiter.until(() -> "6 people".contentEquals(text(R.id.chat_info_group_count).getText()));

        // With only_owner_add set, the same pick from a non-owner is not added, and the count
        // stays at 6.
        group.add("settings", JsonParser.parseString("{'only_owner_add':true,'watermark':false,'weixin_sync':false}"));
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(picks);
        fragment().onActivityResult(1, Activity.RESULT_OK, null);
        // The call only shows and then closes a progress dialog, so the test waits for the dialog
        // to close before checking the server.
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, group.getAsJsonArray("members").size());
        // a pick the server doesn't know fails its lookup, and the screen still reloads on return
        u6.mUserId = "u999";
        fragment().onActivityResult(1, Activity.RESULT_OK, null);
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        group.addProperty("name", "Crew");
        controller.pause().resume();
        // Pausing and resuming the screen reloads the group, which picks up the name changed
        // directly on the server.
        waitText(R.id.chat_info_group_name, "Crew");

        click(R.id.exit_group);
        confirm();
        Waiter.until(() -> activity.isFinishing());
        // Leaving the group takes u001 out of the server's member list and returns to the home
        // screen.
        assertFalse(group.getAsJsonArray("members").toString().contains("u001"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingOrDismissingAfterTheScreenClosedOnlyToasts() {
        group.addProperty("owner", "u003");
        // The first pass leaves the group as a member. Before the second pass, the loop makes u001
        // owner and member again, so that pass dismisses the group.
        for (String done : new String[]{"You left the group", "The group was dismissed"}) {
            open("d9", SessionType.Discussion, "Team");
            waitText(R.id.exit_group, done.contains("left") ? "Leave group" : "Dismiss group");
            click(R.id.exit_group);
            confirm();
            // The screen is destroyed before the server answers, so the result shows only as a
            // toast.
            controller.pause().stop().destroy();
            Waiter.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
            group.addProperty("owner", "u001");
            group.getAsJsonArray("members").add("u001");
        }
        // After the dismissal pass, the server's discussion list is empty.
        assertEquals(0, server.getData().getAsJsonArray("discussions").size());
    }

    /** Taps the chat info's "Group files" row and answers the rows its page lists, once it lists them. */
    private List<Object> groupFiles() {
        click(R.id.chat_info_group_file_line);
        Activity page = Robolectric.buildActivity(OrgDropboxActivity.class, started(OrgDropboxActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.dropbox_list);
        Waiter.until(() -> null != list.getAdapter());
        List<Object> rows = new ArrayList<>();
        for (int row = 0; row < list.getCount(); row++) {
            rows.add(list.getItemAtPosition(row));
        }
        return rows;
    }

    @Test
    public void addingAPersonToAOneToOneChatOpensTheNewGroupsChatAndItsMembersSeeItsFiles() {
        shadowOf(TestSession.signInOnScreen("bob", "bob123")).getNextStartedActivity(); // the gesture page, not the new group's chat
        openInfo(chatWith("Alice"));
        Waiter.until(() -> 2 == ((GridView) activity.findViewById(R.id.chat_info_user_list)).getCount()); // Alice, and the add key
        com.selnotro.atwork.infrastructure.model.user.User carol = new com.selnotro.atwork.infrastructure.model.user.User();
        carol.mUserId = "u003";
        // Adds u003 to the one-to-one chat with u001. This creates a new discussion instead of
        // changing the chat.
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(Collections.singletonList(carol));
        fragment().onActivityResult(1, Activity.RESULT_OK, null);

        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, started(ChatDetailActivity.class)).setup().get();
        assertFalse(chat.isFinishing());
        // Index 1 is the discussion just created, after d9 at index 0.
        JsonObject created = server.getData().getAsJsonArray("discussions").get(1).getAsJsonObject();
        assertEquals(created.get("name").getAsString(), ((TextView) chat.findViewById(R.id.chat_detail_title)).getText().toString());
        chat.findViewById(R.id.chat_detail_title).performClick();
        activity = Robolectric.buildActivity(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // The new group holds the two chat members plus the added user.
        Waiter.until(() -> "3 people".contentEquals(text(R.id.chat_info_group_count).getText()));

        // two files put into the group's drive by another client; its members see them, others are refused
        String id = created.get("discussion_id").getAsString();
        JsonObject drives = new JsonObject();
        // Drive contents are keyed by "Discussion/" plus the group id. Sizes show as 2048 bytes to
        // "2.0KB" and 12 bytes to "12B".
        drives.add("Discussion/" + id, JsonParser.parseString("[{'name':'plan.pdf','size':2048,'media_id':'m1'},"
                + "{'name':'notes.txt','size':12,'media_id':'m2'}]"));
        server.getData().add("dropboxes", drives);
        List<Object> files = java.util.Arrays.asList("plan.pdf (2.0KB)", "notes.txt (12B)");
        assertEquals(files, groupFiles());
        shadowOf(TestSession.signInOnScreen("alice", "alice123")).getNextStartedActivity();
        open(id, SessionType.Discussion, created.get("name").getAsString());
        Waiter.until(() -> "3 people".contentEquals(text(R.id.chat_info_group_count).getText()));
        // u001, as a member, sees the same two files after signing in again.
        assertEquals(files, groupFiles());
        created.getAsJsonArray("members").remove(new com.google.gson.JsonPrimitive("u001"));
        click(R.id.chat_info_group_file_line);
        Robolectric.buildActivity(OrgDropboxActivity.class, started(OrgDropboxActivity.class)).setup();
        // Once u001 is dropped from the group's members, opening its drive only gives the refusal
        // toast.
        Waiter.until(() -> "This drive is not yours".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGroupTheServerNoLongerHasLosesItsSession() {
        // Replacing the discussion list with an empty array makes d9 unknown to the server.
        server.getData().add("discussions", new JsonArray());
        open("d9", SessionType.Discussion, "Team");
        Waiter.until(() -> "This group no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        // The screen's lookup fails, so the stored session for d9 is removed.
        assertEquals(null, SessionDbService.getInstance().querySession("d9"));
    }

    @Test
    public void oneToOneChatMutesPinsAndFetchesItsHistory() {
        JsonArray messages = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            // There are 25 messages alternating between u001 and u002, stamped now-100000+i. They
            // are in ascending order, and i=24 ("hi 24") is the newest.
            messages.add(JsonParser.parseString("{'delivery_id':'roaming" + i + "','from':'" + (i % 2 == 0 ? "u001" : "u002") + "','to':'"
                    + (i % 2 == 0 ? "u002" : "u001") + "','text':'hi " + i + "','delivery_time':" + (now - 100000 + i) + "}"));
        }
        // This message is between u001 and u003, so it must not be counted with this chat's
        // history.
        messages.add(JsonParser.parseString("{'delivery_id':'x','from':'u001','to':'u003','text':'other','delivery_time':" + now + "}"));
        server.getData().add("messages", messages);
        open("u002", SessionType.User, "Bob Li");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        Waiter.until(() -> grid.getCount() == 2); // add and Bob
        // A one-to-one chat has no exit row.
        assertEquals(View.GONE, activity.findViewById(R.id.exit_group).getVisibility());
        WorkplusSwitchCompat notify = activity.findViewById(R.id.message_notice_switcher);
        Waiter.until(notify::isChecked);

        notify.performClick();
        Waiter.until(() -> !notify.isChecked());
        // The notify setting is stored per user pair under user_settings, u001 then u002.
        assertFalse(server.getData().getAsJsonObject("user_settings").getAsJsonObject("u001").getAsJsonObject("u002").get("notify").getAsBoolean());

        click(R.id.chat_info_detail_set_top_switcher);
        assertEquals(1, SessionDbService.getInstance().querySession("u002").top);
        click(R.id.chat_info_detail_set_top_switcher);
        // Each tap of the pin switch writes top straight to the stored session, 1 and then 0.
        assertEquals(0, SessionDbService.getInstance().querySession("u002").top);

        List<Integer> pages = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Records how many messages each ROMAING_MESSAGE_RECEIVED broadcast carries.
                pages.add(((List<?>) intent.getSerializableExtra("EXTRA_NEW_MESSAGE")).size());
            }
        }, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));
        int before = SessionManager.getInstance().getMessages("u002").size(); // other tests' posts stay in the singleton
        click(R.id.chat_info_detail_romaing_messages);
        confirm();
        Waiter.until(() -> "Messages fetched".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // The 25 history messages arrive in two broadcasts, one of 20 and one of 5, without the
        // message to u003.
        assertEquals(java.util.Arrays.asList(20, 5), pages);
        assertEquals(before + 25, SessionManager.getInstance().getMessages("u002").size());
        // The newest fetched message becomes the session's last text.
        assertEquals("hi 24", SessionManager.getInstance().getSession("u002", null).lastMessageText);
    }

    /** The chat with a colleague, from the home: the contact search, the colleague's profile, Send message. */
    private static Activity chatWith(String name) {
        // Goes from the home screen's contact search to the colleague's profile and then to the
        // chat the profile's send key starts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_contact_search).performClick();
        idle();
        View search = home.getSupportFragmentManager().findFragmentByTag("search").getView();
        ((TextView) search.findViewById(R.id.title_bar_chat_search_key)).setText(name);
        // Advances the main looper by 800 ms so the search for the typed name runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        ListView found = search.findViewById(R.id.search_list_view);
        Waiter.until(() -> 0 < found.getAdapter().getCount());
        // Clicks the first result's row view itself, which starts the profile screen.
        found.getAdapter().getView(0, null, found).performClick();
        Intent[] started = {null}; // the profile, after what the sign-in started
        Waiter.until(() -> null != (started[0] = shadowOf(home).getNextStartedActivity()) && started[0].hasExtra(PersonalInfoActivity.EXTRA_USER_ID));
        Activity profile = Robolectric.buildActivity(PersonalInfoActivity.class, started[0]).setup().get();
        profile.findViewById(R.id.personal_info_send_message).performClick();
        return Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Taps the chat's key, picks the picker's only item and hands the picker's result back. */
    private static void pick(Activity chat, int key, Class<? extends Activity> picker, int list, int send) {
        chat.findViewById(key).performClick();
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity activity = Robolectric.buildActivity(picker, request).setup().get();
        AdapterView<?> items = activity.findViewById(list);
        // The adapter can be set after setup, so both the adapter and its single item are polled.
        Waiter.until(() -> null != items.getAdapter() && 1 == items.getAdapter().getCount());
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        activity.findViewById(send).performClick();
        shadowOf(chat).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** Taps the chat's File key and its drive row, checks the drive's files at the positions and taps Done. */
    private static void pickFromDrive(Activity chat, int... checked) {
        chat.findViewById(R.id.chat_detail_file).performClick();
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        Activity files = Robolectric.buildActivity(FileSelectActivity.class, request).setup().get();
        assertEquals(View.VISIBLE, files.findViewById(R.id.select_dropbox_file_layout).getVisibility());
        files.findViewById(R.id.select_dropbox_file_layout).performClick();
        Intent open = shadowOf(files).getNextStartedActivityForResult().intent;
        Activity drive = Robolectric.buildActivity(SaveToDropboxActivity.class, open).setup().get();
        ListView list = drive.findViewById(R.id.dropbox_list);
        Waiter.until(() -> null != list.getAdapter());
        // Both rows read "photo.png (7B)" because the test has saved the same 7-byte file to the
        // drive twice before calling this.
        assertEquals(java.util.Arrays.asList("photo.png (7B)", "photo.png (7B)"), java.util.Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        for (int position : checked) {
            // Each position given is clicked once, so passing no positions leaves every file
            // unchecked.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        drive.findViewById(R.id.dropbox_done).performClick();
        shadowOf(files).receiveResult(open, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
        shadowOf(chat).receiveResult(request, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }

    /** Saves the file of the chat's row into the user's drive from its detail: More, Save to drive, Done. */
    private static void saveToDrive(Activity chat, View row) {
        row.performClick();
        Intent[] started = {null};
        // Other screens can be started before the detail, so intents are consumed until one names
        // FileDetailActivity.
        Waiter.until(() -> null != (started[0] = shadowOf(chat).getNextStartedActivity()) && started[0].getComponent().getClassName().equals(FileDetailActivity.class.getName()));
        Activity detail = Robolectric.buildActivity(FileDetailActivity.class, started[0]).setup().get();
        detail.findViewById(R.id.title_bar_main_more_btn).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        Intent save = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity drive = Robolectric.buildActivity(SaveToDropboxActivity.class, save).setup().get();
        drive.findViewById(R.id.dropbox_done).performClick();
        Waiter.until(drive::isFinishing);
        shadowOf(detail).receiveResult(save, shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
        assertEquals("Saved to the drive", ShadowToast.getTextOfLatestToast());
    }

    private static View lastRow(Activity chat, int back) {
        ListView rows = chat.findViewById(R.id.chat_detail_list);
        // back counts from the end: 0 is the last row, 1 the one before it.
        return rows.getAdapter().getView(rows.getAdapter().getCount() - 1 - back, null, rows);
    }

    /** The status icon (a mipmap) on the row of the chat on a home opened anew; 0 when it shows none. */
    private static int homeRowStatus(String identifier) {
        ListView rows = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_session_list);
        int row = 0;
        while (!identifier.equals(((ChatSession) rows.getAdapter().getItem(row)).identifier)) {
            row++;
        }
        ImageView status = rows.getAdapter().getView(row, null, rows).findViewById(R.id.chat_item_status_image);
        // A hidden status image counts as 0, which tests compare with the failure icon's id.
        return View.VISIBLE == status.getVisibility() ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    private JsonArray sent() {
        // Returns an empty array until the server has stored its first message.
        return server.getData().has("messages") ? server.getData().getAsJsonArray("messages") : new JsonArray();
    }

    @Test
    public void aPickedImageAndRecentFileAreUploadedAndSentAndTheReceiverDownloadsOne() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        // The file holds the 7 bytes "a photo", which the chat shows as "(7B)".
        Files.write(photo.toPath(), "a photo".getBytes(StandardCharsets.UTF_8));
        FakeMediaStore.install();
        // Registers the file as a camera image in the fake media store, so the image picker lists
        // exactly this one item.
        FakeMediaStore.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id", 1, "bucket_id", "cam", "_data", photo.getPath(),
                "_size", photo.length(), "bucket_display_name", "Camera", "date_added", 1);
        TestSession.signInOnScreen("bob", "bob123");
        Activity chat = chatWith("Alice");
        pick(chat, R.id.chat_detail_image, ImageSelectActivity.class, R.id.image_gridview, R.id.image_select_send);
        Waiter.until(() -> 1 == sent().size());

        // sent, the image is a recent file; the server refuses it at first, then takes it again from its detail
        server.getData().getAsJsonObject("config").addProperty("max_upload_size", "1");
        pick(chat, R.id.chat_detail_file, FileSelectActivity.class, R.id.recent_files_listview, R.id.file_select_send);
        Waiter.until(() -> "Not sent".equals(((TextView) lastRow(chat, 0).findViewById(R.id.chat_item_status)).getText().toString()));
        // The failed send marks the chat's row on the home screen with the failure icon.
        assertEquals(R.mipmap.icon_failure, homeRowStatus("u001"));
        lastRow(chat, 0).performClick();
        Activity detail = Robolectric.buildActivity(FileDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView resend = detail.findViewById(R.id.file_transfer_re_send);
        assertEquals("Send again", resend.getText().toString());
        server.getData().getAsJsonObject("config").addProperty("max_upload_size", "100");
        resend.performClick();
        Waiter.until(() -> 2 == sent().size());
        // After the resend succeeds, the home row shows no status icon.
        assertEquals(0, homeRowStatus("u001"));
        for (JsonElement message : sent()) {
            JsonObject json = message.getAsJsonObject();
            assertEquals("u002>u001: photo.png", json.get("from").getAsString() + ">" + json.get("to").getAsString() + ": " + json.get("name").getAsString());
            assertEquals(Base64.getEncoder().encodeToString("a photo".getBytes(StandardCharsets.UTF_8)),
                    server.getData().getAsJsonObject("medias").get(json.get("media_id").getAsString()).getAsString());
        }

        // both files saved into bob's drive from their details; a checked drive file goes with its media, without
        // an upload; Done with none checked sends nothing
        saveToDrive(chat, lastRow(chat, 1));
        saveToDrive(chat, lastRow(chat, 0));
        JsonArray drive = server.getData().getAsJsonObject("dropboxes").getAsJsonArray("User/u002");
        // Saving both rows puts two entries in the drive under "User/u002".
        assertEquals(2, drive.size());
        JsonObject medias = server.getData().getAsJsonObject("medias");
        int uploaded = medias.size();
        // Sends the first drive file. The message reuses that file's media id, the id of the first
        // image sent, and the media count stays the same, so no upload happened.
        pickFromDrive(chat, 0);
        Waiter.until(() -> 3 == sent().size());
        JsonObject fromDrive = sent().get(2).getAsJsonObject();
        assertEquals("u002>u001: photo.png " + drive.get(0).getAsJsonObject().get("media_id").getAsString(), fromDrive.get("from").getAsString()
                + ">" + fromDrive.get("to").getAsString() + ": " + fromDrive.get("name").getAsString() + " " + fromDrive.get("media_id").getAsString());
        assertEquals(sent().get(0).getAsJsonObject().get("media_id"), fromDrive.get("media_id"));
        assertEquals(uploaded, medias.size());
        int rows = ((ListView) chat.findViewById(R.id.chat_detail_list)).getCount();
        pickFromDrive(chat);
        // Done with nothing checked adds no row to the chat.
        assertEquals(rows, ((ListView) chat.findViewById(R.id.chat_detail_list)).getCount());

        TestSession.signInOnScreen("alice", "alice123");
        Activity received = chatWith("Bob");
        openInfo(received);
        Waiter.until(() -> 2 == ((GridView) activity.findViewById(R.id.chat_info_user_list)).getCount());
        click(R.id.chat_info_detail_romaing_messages);
        confirm();
        Waiter.until(() -> "Messages fetched".equals(ShadowToast.getTextOfLatestToast()));
        // After fetching the history, the last three rows on the receiving side are all the 7-byte
        // photo.
        for (int back = 0; back < 3; back++) {
            assertEquals("photo.png (7B)", ((TextView) lastRow(received, back).findViewById(R.id.chat_item_content)).getText().toString());
        }
        lastRow(received, 0).performClick();
        Activity download = Robolectric.buildActivity(FileDetailActivity.class, shadowOf(received).getNextStartedActivity()).setup().get();
        download.findViewById(R.id.file_transfer_re_send).performClick();
        Waiter.until(() -> View.VISIBLE == download.findViewById(R.id.file_transfer_open_with_others).getVisibility());
        // The download writes the file under the app's files directory, in download/photo.png,
        // with the original bytes.
        assertEquals("a photo", new String(Files.readAllBytes(new File(download.getFilesDir(), "download/photo.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void membersAndOwnerOpenProfilesTheGridExpandsAndBroadcastsArrive() {
        for (int i = 6; i <= 10; i++) {
            JsonObject user = server.getData().getAsJsonArray("users").get(3).getAsJsonObject().deepCopy();
            // For i=10 the id is "u0010", not "u010". The loop gives 10 members in total.
            user.addProperty("user_id", "u00" + i);
            server.getData().getAsJsonArray("users").add(user);
            group.getAsJsonArray("members").add("u00" + i);
        }
        open("d9", SessionType.Discussion, "Team");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        // The collapsed grid shows 9 cells, fewer than the 10 members plus 2 keys.
        Waiter.until(() -> grid.getCount() == 9);
        grid.performItemClick(null, 3, 3);
        // Position 3 is u002, after the two keys and u001.
        assertEquals("u002", started(PersonalInfoActivity.class).getStringExtra(PersonalInfoActivity.EXTRA_USER_ID));
        click(R.id.chat_info_group_owner_layout);
        assertEquals("u001", started(PersonalInfoActivity.class).getStringExtra(PersonalInfoActivity.EXTRA_USER_ID));

        click(R.id.chat_info_more_layout);
        // Expanding shows every cell, 10 members plus 2 keys, hides the group info block and
        // retitles the screen.
        assertEquals(12, grid.getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.chat_info_group_info).getVisibility());
        assertEquals("Group members (10)", text(R.id.title_bar_common_title).getText().toString());
        activity.onBackPressed();
        // Back collapses the grid instead of closing the screen.
        assertEquals(9, grid.getCount());
        assertEquals("Group info (10)", text(R.id.title_bar_common_title).getText().toString());

        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_chat_info"));
        idle();
        // One refresh broadcast causes exactly one notify of the grid adapter.
        assertEquals(1, changes[0]);
        // The id is sent as "D9" while the group is "d9", with type 2, and the dismissal toast
        // still shows.
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent("SESSION_INVALID").putExtra("SESSION_INVALID_ID", "D9").putExtra("SESSION_INVALID_TYPE", 2));
        idle();
        assertEquals("This group was dismissed", ShadowToast.getTextOfLatestToast());
        ChatInfoFragment.sendFinishAction(activity, "d8");
        idle();
        // A finish action for another group id leaves the screen open.
        assertFalse(activity.isFinishing());
        ChatInfoFragment.sendFinishAction(activity, "d9");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMemberClaimsAnInternalGroupWithoutOwner() {
        group.remove("owner");
        // The group has no owner and belongs to org001. The org's discussion settings below set
        // the owner mode to custom.
        group.addProperty("org_id", "org001");
        OrganizationSettingsHelper.getInstance().setOrganizationSettingsMap(BaseApplication.appContext, new com.google.gson.Gson().fromJson(
                "{'org001':{'discussion_settings':{'owner':'custom'}}}", new com.google.gson.reflect.TypeToken<java.util.Map<String, OrganizationSettings>>() {
                }.getType()));
        open("d9", SessionType.Discussion, "Team");
        Waiter.until(() -> View.VISIBLE == activity.findViewById(R.id.iv_group_owner_arrow).getVisibility());
        // Without an owner, the screen offers no exit row; the owner row shows an arrow instead.
        assertEquals(View.GONE, activity.findViewById(R.id.exit_group).getVisibility());
        click(R.id.chat_info_group_owner_layout);
        confirm();
        // Claiming the group takes two confirm dialogs in a row.
        confirm();
        Waiter.until(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("u001", group.get("owner").getAsString());
        // Once u001 is owner, the owner-only settings area appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_owner_handle_area).getVisibility());
    }

    @Test
    public void ownerEditsTheGroupOpensItsPagesAndSyncsWithWeChat() {
        // the seed domain syncs with WeChat and gives users' groups a file space
        TestSession.signInOnScreen("alice", "alice123");
        open("d9", SessionType.Discussion, "Team");
        waitText(R.id.chat_info_group_name, "Team");
        click(R.id.chat_info_group_name_line);
        // Edits the name through the modify screen the name row starts. The server receives the
        // new name.
        edit(started(DiscussionModifyActivity.class), "Crew");
        Waiter.until(() -> "Crew".equals(group.get("name").getAsString()));
        click(R.id.chat_info_detail_info_line);
        edit(started(DiscussionModifyActivity.class), "New intro");
        Waiter.until(() -> "New intro".equals(group.get("intro").getAsString()));
        // The name and intro shown reload from the server after a pause and resume.
        controller.pause().resume();
        waitText(R.id.chat_info_group_name, "Crew");
        waitText(R.id.chat_info_detail_info, "New intro");

        click(R.id.rl_group_qrcode);
        Activity qrcode = Robolectric.buildActivity(DiscussionQrcodeActivity.class, started(DiscussionQrcodeActivity.class)).setup().get();
        // The QR code text is the group name, then a line with a link built from the domain and
        // group id.
        assertEquals("Crew\nworkplus://discussion/atwork/d9", ((TextView) qrcode.findViewById(R.id.discussion_qrcode_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_info_group_file_line).getVisibility());
        assertEquals(Collections.emptyList(), groupFiles()); // d9's drive holds no files
        click(R.id.group_file_setting_layout);
        // For the owner, the file setting screen opens with EXTRA_READ_ONLY false.
        assertFalse(started(DropboxRWSettingActivity.class).getBooleanExtra("EXTRA_READ_ONLY", true));

        click(R.id.rl_group_avatar);
        // Item 1 of the avatar dialog is the album choice, which starts ACTION_GET_CONTENT for a
        // result.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        android.net.Uri image = android.net.Uri.parse("content://media/picked/1");
        shadowOf(activity.getContentResolver()).registerInputStream(image, new java.io.ByteArrayInputStream(new byte[]{1, 2, 3}));
        fragment().onActivityResult(AvatarSelectFragment.REQUEST_ALBUM, Activity.RESULT_OK, new Intent().setData(image));
        Waiter.until(() -> "Group info saved".equals(ShadowToast.getTextOfLatestToast()) && group.has("avatar"));
        // The three bytes 1, 2, 3 encode in base64 to "AQID". The server stores them as the
        // group's new avatar media.
        assertEquals("AQID", server.getData().getAsJsonObject("medias").get(group.get("avatar").getAsString()).getAsString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_sync_wechat_item).getVisibility());
        click(R.id.sync_wechat_switcher);
        Waiter.until(() -> settings().get("weixin_sync").getAsBoolean());
        Waiter.until(((WorkplusSwitchCompat) activity.findViewById(R.id.sync_wechat_switcher))::isChecked);
        // The switch writes weixin_sync to the group's settings and the local state reports the
        // sync as on.
        assertTrue(AppSessionManager.getInstance().isWeChatSync(activity, "d9"));
    }

    private static void edit(Intent intent, String value) {
        // Builds the modify screen from the given intent, enters the value, saves, and waits for
        // the screen to finish.
        Activity modify = Robolectric.buildActivity(DiscussionModifyActivity.class, intent).setup().get();
        ((TextView) modify.findViewById(R.id.discussion_modify_input)).setText(value);
        modify.findViewById(R.id.discussion_modify_save).performClick();
        Waiter.until(modify::isFinishing);
    }

    @Test
    public void oneToOneChatSyncsWithWeChatAndFollowsNotifyChanges() {
        TestSession.signInOnScreen("alice", "alice123");
        open("u002", SessionType.User, "Bob Li");
        WorkplusSwitchCompat notify = activity.findViewById(R.id.message_notice_switcher);
        Waiter.until(notify::isChecked);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_info_group_owner_layout).getVisibility());
        click(R.id.sync_wechat_switcher);
        Waiter.until(((WorkplusSwitchCompat) activity.findViewById(R.id.sync_wechat_switcher))::isChecked);
        // For a one-to-one chat, the sync switch writes to the per-pair user settings instead of a
        // group.
        assertTrue(server.getData().getAsJsonObject("user_settings").getAsJsonObject("u001").getAsJsonObject("u002").get("weixin_sync").getAsBoolean());
        assertTrue(AppSessionManager.getInstance().isWeChatSync(activity, "u002"));

        ChatNotifyManager.getInstance().disableNotify("u002", null);
        idle();
        // Calls to ChatNotifyManager made outside the screen update the notify switch once the
        // looper idles.
        assertFalse(notify.isChecked());
        ChatNotifyManager.getInstance().enableNotify("u002", null);
        idle();
        assertTrue(notify.isChecked());
    }

    @Test
    public void appSessionShowsTheAppAndItsPinRow() {
        // The LightApp session is created with its org, which the app info view needs.
        SessionManager.getInstance().createOrUpdateSession(new SessionBuilder().setIdentifier("app001").setType(SessionType.LightApp).setOrgId("org001"));
        open("app001", SessionType.LightApp, "Check-in");
        waitText(R.id.chat_info_app_name, "Check-in");
        assertEquals("App info", text(R.id.title_bar_common_title).getText().toString());
        // An app session shows no member grid but keeps the pin row.
        assertEquals(View.GONE, activity.findViewById(R.id.chat_info_user_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_set_top).getVisibility());
    }
}
