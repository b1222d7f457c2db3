/*
 * Robolectric tests for the contact picker, each built from a UserSelectControlAction turned into
 * an intent by createIntent. Setup starts the replacement server and signs in on screen, which
 * stores the colleagues the picker lists. Teardown stops the server and clears the session map and
 * the static selection holder, because both outlive any single activity. Helpers type a search and
 * wait for matching rows, tap source-list rows by title, confirm the forward dialog, and read
 * messages the server took as "from>to: text". The tests cover multi and single pick, search
 * limits, browsing sub-lists, forwarding and sharing to sessions and discussions, the plugin tree
 * with preselection and search scope, recall, and session invalidation.
 */
package com.selnotro.atwork.modules.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.foreverht.db.service.repository.EmployeeRepository;
import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import android.support.v4.content.LocalBroadcastManager;
import org.robolectric.shadows.ShadowDialog;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signed in as alice (u001) of org001; Bob u002, Carol u003, Dave u004 are colleagues. */
@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

    /**
     * Started fresh for every test and stopped in tearDown.
     */
    private ReplacementServer server;
    /**
     * Replaced on each open, so a test that opens twice drives the second instance.
     */
    private UserSelectActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        // sign-in stores the colleagues of alice's organizations; the screen lock it offers next is left
        shadowOf(TestSession.signInOnScreen("alice", "alice123")).getNextStartedActivity();
        // The selection holder is static, so leftovers from an earlier test would leak into
        // results.
        UserSelectActivity.SelectedContactHolder.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // Sessions created in one test would otherwise appear as recent rows in the next.
        SessionManager.getInstance().sessionsByIdentifier.clear();
        UserSelectActivity.SelectedContactHolder.clear();
    }

    private void open(UserSelectControlAction action) {
        activity = Robolectric.buildActivity(UserSelectActivity.class,
                UserSelectActivity.createIntent(BaseApplication.appContext, action)).setup().get();
        // Lets the picker's initial list loads run before the test inspects it.
        idle();
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private ListView results() {
        return activity.findViewById(R.id.select_user_list_view);
    }

    private void search(String keyword) {
        ((SelectUserHead) activity.findViewById(R.id.select_user_contact_head)).searchInput.setText(keyword);
        // Waits until the list is shown, non-empty and headed by a row matching the keyword, so a
        // stale result list from an earlier search is not used.
        Waiter.until(() -> results().getVisibility() == View.VISIBLE && results().getCount() > 0
                && ((ShowListItem) results().getItemAtPosition(0)).getTitle().contains(keyword));
    }

    private List<String> found() {
        // Ids of the current result rows, in display order.
        List<String> found = new ArrayList<>();
        for (int i = 0; i < results().getCount(); i++) {
            found.add(((ShowListItem) results().getItemAtPosition(i)).getId());
        }
        return found;
    }

    /** The i-th message the server took, as "from>to: text". */
    private String sent(int i) {
        // Waits until the server holds at least i + 1 messages, so sent(1) waits for two. The list
        // keeps growing within one test, so the indices continue across steps.
        Waiter.until(() -> server.getData().has("messages") && server.getData().getAsJsonArray("messages").size() > i);
        JsonObject message = server.getData().getAsJsonArray("messages").get(i).getAsJsonObject();
        return message.get("from").getAsString() + ">" + message.get("to").getAsString() + ": " + message.get("text").getAsString();
    }

    private void pick(String keyword) {
        search(keyword);
        ListView list = results();
        // Clicks the top result with a freshly built row view. Picking an already selected contact
        // unselects it again, as the search test shows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private boolean tapRow(String text) {
        // Source rows are the first child of the first child of the user fragment. Each row is
        // either a bare TextView or a view holding a head-title view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.select_user_fragment)).getChildAt(0);
        ViewGroup list = (ViewGroup) rows.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row instanceof TextView ? (TextView) row : row.findViewById(R.id.contact_list_head_title);
            if (text.equals(title.getText().toString())) {
                // Returns the click result and false when no title matched, so callers can retry
                // it inside Waiter.until until a row has loaded.
                return row.performClick();
            }
        }
        return false;
    }

    private void confirmForward() {
        // The forward confirmation is a dialog fragment added later, so it is awaited by its tag
        // before its OK button is pressed.
        Waiter.until(() -> null != activity.getSupportFragmentManager().findFragmentByTag("SELECT_DIALOG"));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SELECT_DIALOG");
        dialog.getView().findViewById(R.id.forward_dialog_ok).performClick();
    }

    /** Opens the picker for the action, goes to its groups and taps the one group listed. */
    private void pickTheOnlyDiscussion(UserSelectControlAction action) {
        open(action);
        assertTrue(tapRow(activity.getString(R.string.select_source_discussions)));
        idle();
        ListView groups = (ListView) ((ViewGroup) activity.findViewById(R.id.select_discussion_fragment)).getChildAt(0);
        // Waits for the discussion list to load its single entry before clicking position 0; no
        // row view is passed.
        Waiter.until(() -> groups.getCount() == 1);
        groups.performItemClick(null, 0, 0);
    }

    private static UserSelectControlAction sendAction(boolean asOneMessage, String text) {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SEND_MESSAGES);
        action.setSendMode(UserSelectActivity.SendMode.FORWARDS_ITEM_BY_ITEM);
        action.setSendAsOneMessage(asOneMessage);
        TextChatMessage message = new TextChatMessage();
        // This delivery id is what the recall test names in its undo post.
        message.deliveryId = "m1";
        message.text = text;
        action.setPostItems(new ArrayList<>(Arrays.asList(message)));
        return action;
    }

    @Test
    public void multiPickReturnsTheContactsAndAnEmptyPickOnlyWhenAllowed() {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
        open(action);

        // An empty selection is refused with a toast, and the picker stays open.
        activity.findViewById(R.id.select_user_ok).performClick();
        assertEquals(activity.getString(R.string.select_user_zero), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pick("Bob");
        pick("Carol");
        // The OK label counts the selection.
        assertEquals("OK (2)", ((TextView) activity.findViewById(R.id.select_user_ok)).getText().toString());
        activity.findViewById(R.id.select_user_ok).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : UserSelectActivity.SelectedContactHolder.getSelectedContacts()) {
            ids.add(item.getId());
        }
        // Returned ids follow the order in which contacts were picked.
        assertEquals(Arrays.asList("u002", "u003"), ids);

        // The same action reopened with allowEmpty lets an empty OK return a result.
        action.setAllowEmpty(true);
        open(action);
        activity.findViewById(R.id.select_user_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void singlePickReturnsOnOneTap() {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setMax(1);
        open(action);
        // With a limit of one, the OK button is hidden and the first pick returns immediately.
        assertEquals(View.GONE, activity.findViewById(R.id.select_user_ok).getVisibility());

        pick("Dave");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("u004", UserSelectActivity.SelectedContactHolder.getSelectedContacts().get(0).getId());
    }

    @Test
    public void searchHidesMeTogglesAndKeepsTheLimit() {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
        action.setMax(2);
        open(action);

        search("o");
        // The signed-in user's id is left out of search results.
        assertFalse(found().contains("u001"));
        assertTrue(found().containsAll(Arrays.asList("u003", "u004")));

        pick("Bob");
        pick("Bob");
        // Picking the same contact twice toggles it off, leaving no selection.
        assertTrue(activity.getSelectedIds().isEmpty());

        pick("Bob");
        pick("Carol");
        pick("Dave");
        // With a limit of two, the third pick is refused with a toast and the first two stay
        // selected.
        assertEquals(Arrays.asList("u002", "u003"), activity.getSelectedIds());
        assertEquals(activity.getString(R.string.select_max_tip, "500"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browsesTheDiscussionsAndFriendsAndComesBack() {
        open(new UserSelectControlAction());
        assertTrue(tapRow(activity.getString(R.string.select_source_discussions)));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_discussion_fragment).getVisibility());
        // The discussions row opens a sub-list that counts as a visible fragment; back returns to
        // the main source list.
        assertTrue(activity.hasVisibleFragment());

        activity.onBackPressed();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_user_fragment).getVisibility());
        assertFalse(activity.hasVisibleFragment());

        assertTrue(tapRow(activity.getString(R.string.select_source_friends)));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_friends_fragment).getVisibility());
    }

    @Test
    public void forwardsToARecentSessionAndShowsTheToast() {
        // A stored session shows up as a row titled by its name, which the test taps once loaded.
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier("u002").setType(SessionType.User).setName("Bob Li").setDomainId("atwork"));
        open(sendAction(false, "hello bob"));
        Waiter.until(() -> tapRow("Bob Li"));
        confirmForward();
        idle();

        assertEquals(activity.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // After sending, the message is appended to the local session as sent by u001, and the
        // server also receives it.
        List<ChatPostMessage> messages = SessionManager.getInstance().getMessages("u002");
        assertEquals("hello bob", ((TextChatMessage) messages.get(messages.size() - 1)).text);
        assertEquals("u001", messages.get(messages.size() - 1).from);
        assertEquals("u001>u002: hello bob", sent(0));
    }

    @Test
    public void sendingToSeveralPeopleCreatesADiscussionOnTheServer() {
        // Sending as one message to several picked people goes through a discussion.
        open(sendAction(true, "hello all"));
        assertTrue(tapRow("Atwork Demo Co."));
        idle();
        // Opening the organization row brings up the OK button for multi-pick.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_user_ok).getVisibility());
        pick("Bob");
        pick("Carol");
        activity.findViewById(R.id.select_user_ok).performClick();
        confirmForward();
        Waiter.until(() -> activity.isFinishing());

        JsonObject discussion = server.getData().getAsJsonArray("discussions").get(0).getAsJsonObject();
        // The server creates the discussion with the sender first and then the picks in order.
        assertEquals("[\"u001\",\"u002\",\"u003\"]", discussion.get("members").toString());
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        String id = discussion.get("discussion_id").getAsString();
        assertEquals(id, chat.getStringExtra(ChatDetailActivity.EXTRA_IDENTIFIER));

        // Opening the chat screen registers the new discussion as a session holding the sent text.
        Robolectric.buildActivity(ChatDetailActivity.class, chat).setup();
        assertEquals(SessionType.Discussion, SessionManager.getInstance().getSession(id, null).type);
        assertEquals("hello all", ((TextChatMessage) SessionManager.getInstance().getMessages(id).get(0)).text);
        assertEquals("u001>" + id + ": hello all", sent(0));
    }

    @Test
    public void sharesALinkToARecentSessionAndACardAndABundleToADiscussionFromTheDatabase() {
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier("u002").setType(SessionType.User).setName("Bob Li").setDomainId("atwork"));
        Discussion team = new Discussion();
        team.mDiscussionId = "d9";
        team.mName = "Team";
        // Stored only in the database, this discussion becomes the one entry in the discussions
        // sub-list.
        DiscussionDbService.getInstance().saveDiscussion(team);

        UserSelectControlAction action = sendAction(false, "https://selnotro.com");
        action.setSendMode(UserSelectActivity.SendMode.SEND_LINK);
        open(action);
        Waiter.until(() -> tapRow("Bob Li"));
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Link mode confirms through a titled dialog rather than the forward dialog, and it
        // reports share success.
        assertEquals(activity.getString(R.string.send_link), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("u001>u002: https://selnotro.com", sent(0));

        action = sendAction(false, "Carol Wang u003");
        action.setSendMode(UserSelectActivity.SendMode.SEND_CARD);
        pickTheOnlyDiscussion(action);
        dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.send_card), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        // The card goes to the stored discussion, and this is the second message the server took
        // in this test.
        assertEquals("u001>d9: Carol Wang u003", sent(1));

        // messages forwarded as one bundle go to the discussion's chat, addressed to a discussion
        action = sendAction(false, "minutes");
        action.setSendMode(UserSelectActivity.SendMode.FORWARDS_MULTIPART);
        pickTheOnlyDiscussion(action);
        confirmForward();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        // A bundle is not sent from here; the discussion's chat is opened with the messages
        // addressed as a discussion.
        assertEquals("d9", chat.getStringExtra(ChatDetailActivity.EXTRA_IDENTIFIER));
        assertEquals(com.selnotro.atwork.infrastructure.newmessage.type.MessageType.Discussion,
                ((List<ChatPostMessage>) chat.getSerializableExtra(ChatDetailActivity.EXTRA_MESSAGES)).get(0).mToType);
    }

    @Test
    public void thePluginFlowShowsTheTreeWithThePreselectionAndScopeBroadcastsNarrowTheSearch() {
        Employee other = new Employee();
        other.mUserId = "u009";
        other.mName = "Bob Ma";
        other.orgCode = "org002";
        // An employee of a second organization, used to show how the search scope changes the
        // results.
        EmployeeRepository.getInstance().insertOrUpdateEmployee(other);
        Employee carol = new Employee();
        carol.mUserId = "u003";
        carol.mName = "Carol Wang";
        UserSelectControlAction action = new UserSelectControlAction();
        action.setFromTag("TAG_FROM_PLUGIN_GET_EMPLOYEE_LIST");
        action.setPreselected(new ArrayList<>(Arrays.asList(carol)));
        open(action);

        // The plugin flow shows the contact tree in place of the user list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.select_contact_tree_fragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.select_user_fragment).getVisibility());
        ListView tree = activity.findViewById(R.id.contact_tree_view);
        Waiter.until(() -> tree.getCount() > 1 && "Sales".equals(((TreeItem) tree.getItemAtPosition(1)).name));
        assertEquals(Arrays.asList("u003"), activity.getSelectedIds());
        // The preselected employee counts as selected before any tap.
        assertEquals("OK (1)", ((TextView) activity.findViewById(R.id.select_user_ok)).getText().toString());

        open(new UserSelectControlAction());
        SelectUserHead head = activity.findViewById(R.id.select_user_contact_head);
        head.searchInput.setText("Bob");
        // By default the search finds only the first organization's match.
        Waiter.until(() -> found().equals(Arrays.asList("u002")));
        Organization org002 = new Organization();
        org002.mOrgCode = "org002";
        UserSelectActivity.broadcastOrgChange(activity, org002, SelectUserHead.SearchScope.allOrgs());
        idle();
        // The text is set again so the search reruns under the scope just broadcast.
        head.searchInput.setText("Bob");
        Waiter.until(() -> found().equals(Arrays.asList("u009")));
        UserSelectActivity.broadcastAllOrgChange(activity, SelectUserHead.SearchScope.allOrgs());
        idle();
        head.searchInput.setText("Bob");
        // Broadcasting the all-organizations change brings the result back to the first
        // organization's match.
        Waiter.until(() -> found().equals(Arrays.asList("u002")));
    }

    @Test
    public void aRecalledMessageIsDroppedWithTheResendDialog() {
        UserSelectControlAction action = sendAction(false, "gone");
        action.getPostItems().get(0).from = "u002";
        open(action);
        UndoPost undo = new UndoPost();
        undo.mEnvIds.add("m1");
        // An undo post naming the pending message's delivery id opens a dialog quoting its text.
        activity.onUndoPost(undo);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.resend_message_recalled, "gone"),
                ((TextView) dialog.findViewById(R.id.confirm_dialog_content)).getText().toString());
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        // Confirming opens the chat with the message's sender and closes the picker.
        assertEquals("u002", shadowOf(activity).getNextStartedActivity().getStringExtra(ChatDetailActivity.EXTRA_IDENTIFIER));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCallBarAttachesAndAnInvalidSessionCloses() {
        UserSelectControlAction action = new UserSelectControlAction();
        action.setFromTag(CallActivity.TAG);
        open(action);
        activity.onUndoPost(new UndoPost());
        // Opened from the call screen, the picker carries the call helper bar.
        assertTrue(null != activity.findViewById(R.id.call_helper_bar));

        action.setFromTag("bw");
        open(action);
        // An invalid-session broadcast of type 2 shows a toast and closes the picker.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("SESSION_INVALID").putExtra("SESSION_INVALID_TYPE", 2));
        idle();
        assertEquals(activity.getString(R.string.session_invalid_dismissed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
