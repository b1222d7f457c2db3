/*
 * Drives the bing list screen under Robolectric against a replacement server that is started, with
 * a signed-in user, before each test and stopped after it. The first test walks one activity
 * through its tabs, the sender filter popup, paging by scrolling, opening a row, the new-bing key,
 * the search fragment and back. The second test opens the screen with the unread flag set.
 * Assertions read adapter counts, view text and colours, and the intents the activity starts.
 * Loading finishes after the calls that trigger it, so every count is polled through Waiter.until
 * rather than read at once.
 */
package com.selnotro.atwork.modules.bing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BingListTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and session before any activity is built, because the list
        // fetches from this server as soon as it is set up.
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns. Each call therefore
     * consumes one started screen, and the asserts after taps must read intents in the order the
     * taps produced them.
     */
    private static Intent started() {
        return shadowOf((Application) BaseApplication.appContext).getNextStartedActivity();
    }

    /**
     * Builds a tap from raw touch events instead of calling performClick on the row, so the row
     * goes through the RecyclerView's touch dispatch.
     */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The events go to the row's parent, and getTop is relative to that parent. A row whose
        // top is 120 is touched at x=5, y=125, inside the row.
        ViewGroup list = (ViewGroup) view.getParent();
        float y = view.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        // The up event is stamped 10 ms after the down at the same point, which reads as a short
        // tap rather than a move or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** J15-J22: the tabs from the server and database, the filter, paging, opening a bing, new, search and back. */
    @Test
    public void listTabsFilterPagingAndActions() {
        // The false flag opens the screen without the unread start, so it begins on the all tab.
        Activity activity = Robolectric.buildActivity(BingListActivity.class, BingListActivity.newIntent(BaseApplication.appContext, false)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_bing_list);
        TextView all = activity.findViewById(R.id.tv_select_all);
        assertEquals("Bing", ((TextView) activity.findViewById(R.id.title_bar_common_title)).getText().toString());
        // The first page holds ten bings. They arrive after setup returns, hence the poll.
        Waiter.until(() -> 10 == list.getAdapter().getItemCount());
        // A white text colour marks the selected tab; the second test checks the same colour on
        // the new tab.
        assertEquals(activity.getColor(R.color.white), all.getCurrentTextColor());
        assertEquals("All", ((TextView) activity.findViewById(R.id.tv_filter)).getText().toString());
        // the loaded bings' texts are what the search finds
        BingSearchManager.getInstance().search(activity, "s1", "server room", (id, items) -> assertEquals("b1", ((SearchBingItem) items.get(0)).getBingId() + (0 < ((SearchBingItem) items.get(0)).getTime() ? "" : " at 0")));

        // J20/J21: the end of the page loads the next one, which the list shows through the refresh broadcast
        list.scrollBy(0, 2000);
        // Scrolling 2000 pixels reaches the end of the first page, and the next page brings the
        // count from 10 to 12.
        Waiter.until(() -> 12 == list.getAdapter().getItemCount());
        list.scrollBy(0, 2000);
        // The test waits only for the adapter to leave its loading state, so a load still in
        // flight cannot change the counts checked after the tab switch.
        Waiter.until(() -> !((BaseQuickAdapter) list.getAdapter()).isLoading());

        activity.findViewById(R.id.tv_select_new_bing).performClick();
        // The new tab shows 8 bings and hides the filter row.
        Waiter.until(() -> 8 == list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter).getVisibility());
        activity.findViewById(R.id.tv_select_star).performClick();
        // The starred tab holds a single bing.
        Waiter.until(() -> 1 == list.getAdapter().getItemCount());
        all.performClick();
        // Going back to all brings all 12 again, including the two from the second page.
        Waiter.until(() -> 12 == list.getAdapter().getItemCount());

        // J16: sent by me
        activity.findViewById(R.id.rl_filter).performClick();
        ((ViewGroup) shadowOf((Application) BaseApplication.appContext).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // The second child of the popup is the sent-by-me choice. It narrows the list to one bing
        // and relabels tv_filter.
        Waiter.until(() -> 1 == list.getAdapter().getItemCount());
        assertEquals("Sent by me", ((TextView) activity.findViewById(R.id.tv_filter)).getText().toString());
        // The adapter count can change before the RecyclerView lays out a child, so the test waits
        // for the row view itself before reading it.
        Waiter.until(() -> null != list.getChildAt(0));
        assertEquals("Urgent 11: agenda ready", ((TextView) list.getChildAt(0).findViewById(R.id.tv_bing_content)).getText().toString());

        tap(list.getChildAt(0));
        // Tapping the row starts the detail screen and passes the row's bing id in the bing_id
        // extra.
        assertEquals("b11", started().getStringExtra("bing_id"));
        activity.findViewById(R.id.iv_bing_start).performClick();
        // The short class name is given relative to the application package, hence the leading
        // dot.
        assertEquals(".modules.bing.activity.NewBingActivity", started().getComponent().getShortClassName());

        // J19: the search finds a bing by its text, shows it in a found bing's row with the words marked, and opens it
        activity.findViewById(R.id.iv_bing_search).performClick();
        // Idling the main looper runs the pending fragment transaction, so the search fragment
        // exists before the test looks it up by tag under the first fragment's child manager.
        shadowOf(activity.getMainLooper()).idle();
        View search = ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentByTag("bingSearch").getView();
        ((EditText) search.findViewById(R.id.et_bing_search_key)).setText("budget");
        ListView found = search.findViewById(R.id.lv_bing_search_result);
        // Typing "budget" must match exactly one bing.
        Waiter.until(() -> 1 == found.getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertTrue(row instanceof BingSearchListItemView);
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.contact_list_item_title)).getText();
        assertEquals("Urgent 9: budget review", title.toString());
        // The coloured span starts at offset 10, where the keyword begins: "Urgent 9: " is ten
        // characters long.
        assertEquals(10, title.getSpanStart(title.getSpans(0, title.length(), ForegroundColorSpan.class)[0]));
        TextView info = row.findViewById(R.id.contact_list_item_info);
        // The info line fills in after the row is built, so the test waits for the sender name at
        // its start.
        Waiter.until(() -> info.getText().toString().startsWith("Bob Li "));
        shadowOf(found).performItemClick(0);
        assertEquals("b9", started().getStringExtra("bing_id"));

        activity.onBackPressed();
        // Back from the list finishes the activity itself; no other screen is left open.
        assertTrue(activity.isFinishing());
    }

    /** With unread bings the list opens on the new tab, without the filter. */
    @Test
    public void unreadOpensNewTab() {
        // The true flag is the unread start: the screen opens on the new tab, which holds 7 bings
        // here.
        Activity activity = Robolectric.buildActivity(BingListActivity.class, BingListActivity.newIntent(BaseApplication.appContext, true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_bing_list);
        Waiter.until(() -> 7 == list.getAdapter().getItemCount());
        assertEquals(activity.getColor(R.color.white), ((TextView) activity.findViewById(R.id.tv_select_new_bing)).getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_filter).getVisibility());
    }
}
