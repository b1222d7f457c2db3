package com.selnotro.atwork.modules.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.foreverht.db.service.repository.SessionDbService;
import com.foreverht.db.service.repository.WatermarkDbService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.ConfigSettingManager;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.setting.SettingKey;
import com.selnotro.atwork.infrastructure.model.setting.SettingScope;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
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
    private JsonObject group;
    private ChatInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        group = JsonParser.parseString("{'discussion_id':'d9','name':'Team','domain_id':'atwork','owner':'u001',"
                + "'intro':'Our team','members':['u001','u002','u003','u004','u005']}").getAsJsonObject();
        JsonArray discussions = new JsonArray();
        discussions.add(group);
        server.getData().add("discussions", discussions);
    }

    @After
    public void tearDown() {
        server.stop();
        SessionManager.getInstance().sessionsByIdentifier.clear();
    }

    /** Opens the chat screen of the session and taps its title, as the user does. */
    private void open(String id, SessionType type, String name) {
        SessionManager.getInstance().createOrUpdateSession(new SessionBuilder().setIdentifier(id).setType(type).setName(name).setDomainId("atwork"));
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(BaseApplication.appContext, id)).setup().get();
        chat.findViewById(R.id.chat_detail_title).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatInfoActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(ChatInfoActivity.class, started).setup().get();
        idle();
    }

    private android.support.v4.app.Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void idle() {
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

    private JsonObject settings() {
        return group.getAsJsonObject("settings");
    }

    private void waitText(int id, String text) {
        Waiter.until(() -> text.equals(text(id).getText().toString()));
    }

    @Test
    public void ownerSeesGroupAndChangesItsSettings() {
        open("d9", SessionType.Discussion, "Team");
        waitText(R.id.chat_info_group_name, "Team");
        assertEquals("5 people", text(R.id.chat_info_group_count).getText().toString());
        assertEquals("Our team", text(R.id.chat_info_detail_info).getText().toString());
        assertEquals("Dismiss group", text(R.id.exit_group).getText().toString());
        Waiter.until(() -> "Alice Chen".contentEquals(text(R.id.chat_info_group_owner).getText()));
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        assertEquals(7, grid.getCount()); // add, remove and 5 members

        click(R.id.sb_can_member_handle);
        Waiter.until(((WorkplusSwitchCompat) activity.findViewById(R.id.sb_can_member_handle))::isChecked);
        assertTrue(settings().get("only_owner_add").getAsBoolean());
        boolean[] stored = {false};
        ConfigSettingManager.querySetting("d9", SettingScope.DISCUSSION, SettingKey.ONLY_OWNER_ADD, setting -> stored[0] = setting.isOpen());
        assertTrue(stored[0]);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.watermark_settings_group).getVisibility());
        click(R.id.group_watermark_switcher);
        Waiter.until(() -> settings().get("watermark").getAsBoolean());
        Waiter.until(() -> WatermarkDbService.getInstance().hasWatermark(new Watermark("d9", Watermark.SourceType.DISCUSSION)));
        assertFalse(settings().get("weixin_sync").getAsBoolean());
    }

    @Test
    public void ownerRemovesAMemberAndHandsOverTheGroup() {
        open("d9", SessionType.Discussion, "Team");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        Waiter.until(() -> grid.getCount() == 7);
        grid.performItemClick(null, 1, 1); // remove mode
        // the owner can't be removed
        ((com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView) grid.getAdapter().getView(2, null, grid))
                .findViewById(R.id.user_remove).performClick();
        assertEquals("The group owner can't be removed", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4)); // past the double-tap guard
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.user_remove).performClick();
        Waiter.until(() -> "Member removed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(group.getAsJsonArray("members").toString().contains("u002"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the delayed refresh
        assertEquals("4 people", text(R.id.chat_info_group_count).getText().toString());

        click(R.id.rl_transfer_owner);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick).setup().get();
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(R.id.discussion_member_list);
        assertEquals(3, list.getCount()); // not alice herself
        list.performItemClick(null, 0, 0);
        fragment().onActivityResult(2, Activity.RESULT_OK, null);
        Waiter.until(() -> "u003".equals(group.get("owner").getAsString()));
        Waiter.until(() -> "Leave group".contentEquals(text(R.id.exit_group).getText()) || View.GONE == activity.findViewById(R.id.rl_transfer_owner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_owner_handle_area).getVisibility());
    }

    @Test
    public void memberAddsUsersUnlessOnlyTheOwnerMayThenLeaves() {
        group.addProperty("owner", "u003");
        open("d9", SessionType.Discussion, "Team");
        waitText(R.id.exit_group, "Leave group");
        JsonObject more = server.getData().getAsJsonArray("users").get(3).getAsJsonObject().deepCopy();
        more.addProperty("user_id", "u006");
        server.getData().getAsJsonArray("users").add(more);
        List<ShowListItem> picks = new ArrayList<>();
        com.selnotro.atwork.infrastructure.model.user.User u6 = new com.selnotro.atwork.infrastructure.model.user.User();
        u6.mUserId = "u006";
        picks.add(u6);
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(picks);
        fragment().onActivityResult(1, Activity.RESULT_OK, null);
        Waiter.until(() -> group.getAsJsonArray("members").size() == 6);
        Waiter.until(() -> "6 people".contentEquals(text(R.id.chat_info_group_count).getText()));

        group.add("settings", JsonParser.parseString("{'only_owner_add':true,'watermark':false,'weixin_sync':false}"));
        UserSelectActivity.SelectedContactHolder.setSelectedContacts(picks);
        fragment().onActivityResult(1, Activity.RESULT_OK, null);
        Waiter.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(6, group.getAsJsonArray("members").size());

        click(R.id.exit_group);
        confirm();
        Waiter.until(() -> activity.isFinishing());
        assertFalse(group.getAsJsonArray("members").toString().contains("u001"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGroupTheServerNoLongerHasLosesItsSession() {
        server.getData().add("discussions", new JsonArray());
        open("d9", SessionType.Discussion, "Team");
        Waiter.until(() -> "This group no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, SessionDbService.getInstance().querySession("d9"));
    }

    @Test
    public void oneToOneChatMutesPinsAndFetchesItsHistory() {
        JsonArray messages = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            messages.add(JsonParser.parseString("{'delivery_id':'roaming" + i + "','from':'" + (i % 2 == 0 ? "u001" : "u002") + "','to':'"
                    + (i % 2 == 0 ? "u002" : "u001") + "','text':'hi " + i + "','delivery_time':" + (now - 100000 + i) + "}"));
        }
        messages.add(JsonParser.parseString("{'delivery_id':'x','from':'u001','to':'u003','text':'other','delivery_time':" + now + "}"));
        server.getData().add("messages", messages);
        open("u002", SessionType.User, "Bob Li");
        GridView grid = activity.findViewById(R.id.chat_info_user_list);
        Waiter.until(() -> grid.getCount() == 2); // add and Bob
        assertEquals(View.GONE, activity.findViewById(R.id.exit_group).getVisibility());
        WorkplusSwitchCompat notify = activity.findViewById(R.id.message_notice_switcher);
        Waiter.until(notify::isChecked);

        notify.performClick();
        Waiter.until(() -> !notify.isChecked());
        assertFalse(server.getData().getAsJsonObject("user_settings").getAsJsonObject("u001").getAsJsonObject("u002").get("notify").getAsBoolean());

        click(R.id.chat_info_detail_set_top_switcher);
        assertEquals(1, SessionDbService.getInstance().querySession("u002").top);
        click(R.id.chat_info_detail_set_top_switcher);
        assertEquals(0, SessionDbService.getInstance().querySession("u002").top);

        List<Integer> pages = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pages.add(((List<?>) intent.getSerializableExtra("EXTRA_NEW_MESSAGE")).size());
            }
        }, new IntentFilter("ROMAING_MESSAGE_RECEIVED"));
        int before = SessionManager.getInstance().getMessages("u002").size(); // other tests' posts stay in the singleton
        click(R.id.chat_info_detail_romaing_messages);
        confirm();
        Waiter.until(() -> "Messages fetched".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals(java.util.Arrays.asList(20, 5), pages);
        assertEquals(before + 25, SessionManager.getInstance().getMessages("u002").size());
        assertEquals("hi 24", SessionManager.getInstance().getSession("u002", null).lastMessageText);
    }
}
