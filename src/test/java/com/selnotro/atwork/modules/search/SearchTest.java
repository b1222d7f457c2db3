/*
 * Runs the app's search screens against a replacement server signed in as alice, with "Bob" seeded
 * in the contacts, a discussion, two renamed apps, a message sent in that discussion and a Bing
 * message. The global search activity opened from the home page is checked for its welcome tags,
 * the all page and tabs, highlighting, row targets, clearing and back. The home's contact and call
 * dialogs are checked for their hints, lists and targets. Both kinds of search are also checked
 * for dropping late answers after a clear. type, row and click are the shared steps for typing a
 * keyword, reaching adapter rows and catching the screen a row starts.
 */
package com.selnotro.atwork.modules.search;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.google.gson.JsonArray;
import com.foreverht.db.service.repository.MessageRepository;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;
import com.selnotro.atwork.utils.KeyboardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntSupplier;

import server.ReplacementServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seed users: alice u001, Bob Li u002 (org001). Each source gets one "Bob" hit besides the contact. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ReplacementServer server;
    /**
     * The home page built at the end of setUp, from which every test opens its search screens.
     */
    private FragmentActivity home;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        // Edits the server's seed data before the home page fetches the app list, so the app
        // source holds two "Bob" hits.
        JsonArray apps = server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("apps");
        apps.get(0).getAsJsonObject().addProperty("name", "Bob desk"); // a light app
        apps.get(3).getAsJsonObject().addProperty("name", "Bob native"); // a native app that is not installed
        shadowOf(TestSession.signInOnScreen("alice", "alice123")).getNextStartedActivity(); // the home page
        // A discussion saved locally with a session of its own, so the group search finds "Bob
        // fans" and the chat screen below can open it by id.
        Discussion discussion = new Discussion();
        discussion.mDiscussionId = "d1";
        discussion.mName = "Bob fans";
        DiscussionDbService.getInstance().saveDiscussion(discussion);
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.create(SessionType.Discussion, discussion));
        // sent through the chat screen: the search finds them once the server has taken them
        FragmentActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(BaseApplication.appContext, "d1")).setup().get();
        // Only "ask Bob" matches; the other two make the hit the second of three messages, which
        // the global test checks when the message row is opened.
        for (String text : new String[]{"hello", "ask Bob", "other"}) {
            ((EditText) chat.findViewById(R.id.chat_detail_input)).setText(text);
            chat.findViewById(R.id.chat_detail_send).performClick();
        }
        // An empty keyword matches every message of d1, so this waits until all three are stored.
        Waiter.until(() -> 3 == MessageRepository.CHAT.searchMessages("d1", "").size());
        // The Bing hit goes straight to the Bing search manager; its to field, bing1, is the id
        // the Bing row later opens.
        BingSearchManager.getInstance().updateMessages(Collections.singletonList(text("b1", "bing1", "Bob release")));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home page fetches the apps; waiting for both renamed ones means the app source is
        // ready before any search runs.
        Waiter.until(() -> 2 == AppManager.getInstance().getApps().stream().filter(app -> app.mName.startsWith("Bob")).count());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChatPostMessage text(String id, String to, String text) {
        // A text message from alice (u001) to the given target, used here for the Bing entry.
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = id;
        message.from = "u001";
        message.to = to;
        message.text = text;
        return message;
    }

    private static void type(EditText input, String text) {
        input.setText(text);
        // Advances the main looper's clock by 800 ms so work the field schedules with a delay
        // after the change, such as starting the search, has run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    private static List<String> titles(RecyclerView welcome) {
        List<String> titles = new ArrayList<>();
        // Reads the label of each row the welcome list has laid out as a child, in display order.
        for (int i = 0; i < welcome.getChildCount(); i++) {
            titles.add(((TextView) welcome.getChildAt(i).findViewById(R.id.tv_welcome_entry)).getText().toString());
        }
        return titles;
    }

    private static boolean keyboardShown(FragmentActivity activity) {
        return shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible();
    }

    /** The page's row at the position, made and bound by the page's own adapter. */
    private static View row(RecyclerView page, int position) {
        // Going through the adapter reaches rows that the RecyclerView may not have laid out as
        // children.
        RecyclerView.Adapter adapter = page.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(page, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static Intent click(FragmentActivity activity, View row) {
        row.performClick();
        // Some rows start their screen after asynchronous work, so this waits for a started
        // activity and then takes it off the queue so the next click finds its own.
        Waiter.until(() -> null != shadowOf(activity).peekNextStartedActivity());
        return shadowOf(activity).getNextStartedActivity();
    }

    /** J1-J7, J12, J13: welcome tags, every source into the "all" page and the tabs, clear, rows that open their targets, back. */
    @Test
    public void globalSearchFindsEverySourceAndOpensResults() {
        home.findViewById(R.id.main_search).performClick();
        // The home's search entry queues the search activity's intent, which is taken here to
        // build that activity.
        FragmentActivity activity = Robolectric.buildActivity(NewSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        EditText input = activity.findViewById(R.id.title_bar_chat_search_key);
        RecyclerView welcome = activity.findViewById(R.id.rv_welcome_list);
        // Five welcome tags, one per source; the divider shows under the first and is hidden under
        // the last.
        assertEquals(Arrays.asList("Contacts", "Groups", "Apps", "Messages", "Bings"), titles(welcome));
        assertEquals(View.VISIBLE, welcome.getChildAt(0).findViewById(R.id.v_divider).getVisibility());
        assertEquals(View.GONE, welcome.getChildAt(4).findViewById(R.id.v_divider).getVisibility());

        // A keyword with no match hides the welcome area and shows the empty view.
        type(input, "zzz");
        Waiter.until(() -> View.VISIBLE == activity.findViewById(R.id.ll_no_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_welcome).getVisibility());

        type(input, "Bob");
        ViewPager pager = activity.findViewById(R.id.vp_search_result);
        // Rows expected on the all page: each source's header followed by its hits, eleven in all.
        // Bob fans appears twice, once as a group and once as the discussion holding the matching
        // message.
        List<String> all = Arrays.asList("Contacts", "Bob Li", "Groups", "Bob fans", "Apps", "Bob desk", "Bob native", "Messages", "Bob fans", "Bings", "Bob release");
        Waiter.until(() -> null != pager.getChildAt(0) && 11 == ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_result).getVisibility());
        RecyclerView page = (RecyclerView) pager.getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            View row = row(page, i);
            // Headers are bare TextViews; hit rows carry the name in a title view.
            shown.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.contact_list_item_title))).getText().toString());
        }
        assertEquals(all, shown);
        TextView hit = row(page, 3).findViewById(R.id.contact_list_item_title);
        // In the group row the first three characters, "Bob", carry the highlight colour.
        ForegroundColorSpan span = ((Spanned) hit.getText()).getSpans(0, 3, ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.common_message_num_bg), span.getForegroundColor());
        // The message row shows the matching text, and the light app row at position 5 shows an
        // arrow.
        assertEquals("ask Bob", ((TextView) row(page, 8).findViewById(R.id.contact_list_item_info)).getText().toString());
        assertEquals(View.VISIBLE, row(page, 5).findViewById(R.id.iv_arrow).getVisibility());

        KeyboardUtil.showKeyboard(activity, input);
        assertTrue(keyboardShown(activity));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse("a touch on the results hides the keyboard", keyboardShown(activity));

        TabLayout tabs = activity.findViewById(R.id.tabLayout_search);
        // Six tabs: the all page followed by the five sources, so tab 3 is Apps and tab 4
        // Messages, and selecting a tab moves the pager to the same index.
        assertEquals(6, tabs.getTabCount());
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Messages", tabs.getTabAt(4).getText().toString());
        assertEquals(activity.getColor(R.color.common_item_black), tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0));
        assertEquals(activity.getColor(R.color.common_text_color_999), tabs.getTabTextColors().getDefaultColor());
        // Returns to the all page before its rows are clicked below.
        tabs.getTabAt(0).select();
        shadowOf(getMainLooper()).idle();

        // Each row opens its target: the group its chat, the message hit the chat with that
        // message selected, the Bing row its detail, the contact its profile and the light app a
        // web view.
        Intent chat = click(activity, row(page, 3));
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d1", chat.getStringExtra(ChatDetailActivity.EXTRA_IDENTIFIER));
        FragmentActivity found = Robolectric.buildActivity(ChatDetailActivity.class, click(activity, row(page, 8))).setup().get();
        ListView messages = found.findViewById(R.id.chat_detail_list);
        assertEquals("ask Bob", ((TextChatMessage) messages.getSelectedItem()).text); // the second of three
        assertEquals("bing1", click(activity, row(page, 10)).getStringExtra(BingDetailActivity.EXTRA_BING_ID));
        assertEquals("u002", click(activity, row(page, 1)).getStringExtra(PersonalInfoActivity.EXTRA_USER_ID));
        assertEquals(WebViewActivity.class.getName(), click(activity, row(page, 5)).getComponent().getClassName());
        // The native app is not installed, so only a toast appears and no screen starts; click
        // would wait forever here.
        row(page, 6).performClick();
        assertEquals(activity.getString(R.string.tip_search_app_not_installed), ShadowToast.getTextOfLatestToast());

        // Cancel clears the keyword and brings back the welcome area; back then finishes the
        // search.
        activity.findViewById(R.id.title_bar_chat_search_cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_welcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_result).getVisibility());
        activity.findViewById(R.id.title_bar_chat_search_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the home's search dialog from the entry; the dialog's root once the keyboard is up. */
    private static SearchDialogFragment dialog(FragmentActivity home, int entry) {
        home.findViewById(entry).performClick();
        // Idles and then advances the clock by 100 ms, which the keyboard check below needs in
        // order to pass.
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(keyboardShown(home));
        return (SearchDialogFragment) home.getSupportFragmentManager().findFragmentByTag("search");
    }

    /** J8-J11, J13: the home's contact search (DEFAULT) and call entry (VoIP): hints, sources into the list, a contact row opening the profile or the call choice, clear and back. */
    @Test
    public void homeSearchDialogsListContactsAndOpenTheProfileOrTheCallChoice() {
        FragmentActivity activity = home;
        // The contact search lists people and groups: Bob Li first, then the group Bob fans.
        View contacts = dialog(activity, R.id.main_contact_search).getView();
        EditText find = contacts.findViewById(R.id.title_bar_chat_search_key);
        assertEquals(activity.getString(R.string.search_contact_group), find.getHint().toString());
        type(find, "Bob");
        ListView found = contacts.findViewById(R.id.search_list_view);
        Waiter.until(() -> 2 == found.getAdapter().getCount());
        assertEquals("Bob fans", ((TextView) found.getAdapter().getView(1, null, found).findViewById(R.id.contact_list_item_title)).getText().toString());
        found.getAdapter().getView(0, null, found).performClick();
        // The profile is looked for among the activities started on the application, not on the
        // home activity.
        Waiter.until(() -> null != shadowOf(activity.getApplication()).peekNextStartedActivity());
        assertEquals("u002", shadowOf(activity.getApplication()).getNextStartedActivity().getStringExtra(PersonalInfoActivity.EXTRA_USER_ID));
        contacts.findViewById(R.id.title_bar_chat_search_back).performClick();
        shadowOf(getMainLooper()).idle();

        // The call entry opens the same dialog type with the VoIP hint; for "Bob" it lists only
        // the contact, with no group row.
        SearchDialogFragment dialog = dialog(activity, R.id.main_call);
        View root = dialog.getView();
        EditText input = root.findViewById(R.id.title_bar_chat_search_key);
        assertEquals(activity.getString(R.string.voip_search_tip), input.getHint().toString());

        type(input, "Bob");
        ListView list = root.findViewById(R.id.search_list_view);
        Waiter.until(() -> 1 == list.getAdapter().getCount());
        SearchListItemView row = (SearchListItemView) list.getAdapter().getView(0, null, list);
        row.performClick();
        Waiter.until(() -> null != shadowOf(activity.getApplication()).peekNextStartedActivity());
        // The call choice receives the picked contact followed by the signed-in user, alice.
        Intent call = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(VoipSelectModeActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Arrays.asList("Bob Li", "Alice Chen"), call.getStringArrayListExtra(VoipSelectModeActivity.EXTRA_USER_NAMES));

        // A keyword with no match shows the empty text; cancel then empties the list, and back
        // removes the dialog and hides the keyboard.
        type(input, "zzz");
        Waiter.until(() -> View.VISIBLE == root.findViewById(R.id.tv_no_result).getVisibility());
        root.findViewById(R.id.title_bar_chat_search_cancel).performClick();
        assertEquals(0, list.getAdapter().getCount());
        root.findViewById(R.id.title_bar_chat_search_back).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertFalse(keyboardShown(activity));
    }

    /** J3, J5, J9, J11: a cleared search, global then the call search, drops the answers of "Bob" still on their way. */
    @Test
    public void clearedSearchesDropTheOldKeywordsLateAnswers() {
        // Background tasks the app starts through AsyncTask collect here instead of running; the
        // list is a concurrent one because it is touched from the test thread and from whoever
        // queues tasks.
        List<Runnable> held = new CopyOnWriteArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the app's background tasks wait for answer
        Runnable answer = () -> { // runs the tasks started so far, then what they post
            // Only the tasks queued so far run; any they queue wait for the next answer. They run
            // on a separate thread, the wait ends when it dies, and idling the main looper then
            // delivers what they posted back.
            List<Runnable> tasks = new ArrayList<>(held);
            held.removeAll(tasks);
            Thread thread = new Thread(() -> tasks.forEach(Runnable::run));
            thread.start();
            Waiter.until(() -> !thread.isAlive());
            shadowOf(getMainLooper()).idle();
        };
        home.findViewById(R.id.main_search).performClick();
        FragmentActivity activity = Robolectric.buildActivity(NewSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The pager adapter holds each source's results; its contact list is the count
        // clearWhileLoading watches.
        SearchResultPagerAdapter pages = (SearchResultPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_search_result)).getAdapter();
        clearWhileLoading(activity.getWindow().getDecorView(), () -> pages.getResults(SearchType.SEARCH_USER).size(), answer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_welcome).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_search_result).getVisibility());

        // The call dialog is checked the same way, counting the rows of its list.
        View call = dialog(home, R.id.main_call).getView();
        ListView list = call.findViewById(R.id.search_list_view);
        clearWhileLoading(call, () -> list.getAdapter().getCount(), answer);
    }

    /** Clears the field with the employees on their way, then with the online users on their way: no contact comes in after. */
    private static void clearWhileLoading(View root, IntSupplier contacts, Runnable answer) {
        EditText input = root.findViewById(R.id.title_bar_chat_search_key);
        type(input, "Bob"); // the search starts, the employees are asked
        // Cleared before the employees' answer is let through; once it runs, no contact may
        // appear.
        root.findViewById(R.id.title_bar_chat_search_cancel).performClick();
        answer.run();
        assertEquals(0, contacts.getAsInt());
        // Typed again, the same kind of answer now fills the contacts and leaves the online users'
        // request waiting.
        type(input, "Bob");
        answer.run(); // the employees are in, the online users asked
        assertTrue(0 < contacts.getAsInt());
        // Clearing before the online users' answer must drop it as well, so the count falls back
        // to zero.
        root.findViewById(R.id.title_bar_chat_search_cancel).performClick();
        answer.run();
        assertEquals(0, contacts.getAsInt());
    }
}
