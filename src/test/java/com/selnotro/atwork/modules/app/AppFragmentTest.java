/*
 * Drives MainActivity's apps tab end to end against the replacement server. Each test signs in,
 * waits for the app list to fill, reads rows back as texts and clicks app views. setUp starts the
 * server and empties AppManager and AppCache's private mApps map so no app list carries over
 * between tests; tearDown stops the server. The list fills asynchronously, so most checks poll
 * with Waiter.until instead of asserting at once.
 */
package com.selnotro.atwork.modules.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.cache.AppCache;
import com.foreverht.db.service.repository.MessageRepository;
import com.google.gson.JsonElement;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import server.ReplacementServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppFragmentTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        AppManager.getInstance().clear();
        // The cache's map is private, so reflection is used to empty it. Otherwise apps cached for
        // one test's user would still be there in the next test.
        Field apps = AppCache.class.getDeclaredField("mApps");
        apps.setAccessible(true);
        ((Map<?, ?>) apps.get(AppCache.getInstance())).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in through the sign-in screen; the screen lock that it offers next is left. */
    private static void signInOnScreen(String account, String password) {
        // Popping that started screen-lock activity keeps it from being mistaken for one a later
        // click starts.
        shadowOf(TestSession.signInOnScreen(account, password)).getNextStartedActivity();
    }

    /** The org name in the list's header. */
    private static String orgName(ListView list) {
        // Position 0 is the header row that carries the org name.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_org_name)).getText().toString();
    }

    /** The texts the app list shows, row by row: group titles and app names. */
    private static List<String> shownTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views so the org name isn't counted among the app texts.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden text views are skipped so the result matches what is on screen. Groups are
        // searched depth first, giving texts in layout order.
        if (view instanceof TextView && View.VISIBLE == view.getVisibility()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static View appView(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof ViewGroup) {
                // A row holds several app items side by side, so each child is checked for the
                // name.
                for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                    View item = ((ViewGroup) row).getChildAt(j);
                    if (name.equals(((TextView) item.findViewById(R.id.tv_app_name)).getText().toString())) {
                        return item;
                    }
                }
            }
        }
        // Fails with the app's name rather than returning null.
        throw new AssertionError("no app " + name);
    }

    @Test
    public void theTabShowsTheOrgsNameAndVisibleAppsGroupedAndSortedAndOpensThem() {
        signInOnScreen("alice", "alice123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.apps_list);
        List<String> expected = Arrays.asList("News", "Announcements", "Office", "Approval", "3", "Check-in", "Finance", "Expenses");
        // Polls until the list matches, because apps load asynchronously after the activity is set
        // up.
        Waiter.until(() -> expected.equals(shownTexts(list)));
        assertEquals("Atwork Demo Co.", orgName(list));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_no_app).getVisibility());
        assertEquals("Apps", ((TextView) activity.findViewById(R.id.title_bar_main_title)).getText().toString());

        appView(list, "Check-in").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://apps.atwork.example/checkin",
                ((WebViewControlAction) started.getSerializableExtra("DATA_WEB_VIEW_CONTROL_ACTION")).mUrl);
        // Opening an app also records a behavior log entry for its id.
        assertTrue(BehaviorLogManager.getInstance().isLogged("app001"));
    }

    @Test
    public void theSwitcherListsTheUsersOrgsByNameAndThePickedOneBecomesCurrent() {
        signInOnScreen("erin", "erin123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noApps = activity.findViewById(R.id.rl_no_app);
        // erin's current org shows the empty-state view, which carries the org name and the switch
        // button.
        Waiter.until(() -> View.VISIBLE == noApps.getVisibility()
                && "Atwork Demo Co.".equals(((TextView) noApps.findViewById(R.id.tv_org_name)).getText().toString()));

        noApps.findViewById(R.id.iv_switch_org).performClick();
        AlertDialog switcher = ShadowAlertDialog.getLatestAlertDialog();
        ListView orgs = switcher.getListView();
        // Orgs are listed by name, and the current one is the checked item.
        assertEquals(Arrays.asList("Atwork Demo Co.", "Atwork Labs"), Arrays.asList(orgs.getItemAtPosition(0), orgs.getItemAtPosition(1)));
        assertEquals(0, orgs.getCheckedItemPosition());
        // Picking the second org must reload the list and make org003 the current org code.
        shadowOf(switcher).clickOnItem(1);

        ListView list = activity.findViewById(R.id.apps_list);
        Waiter.until(() -> Arrays.asList("Research", "Lab Notes").equals(shownTexts(list)));
        assertEquals("Atwork Labs", orgName(list));
        assertEquals("org003", OrganizationSettingsHelper.getInstance().getCurrentOrgCode(activity));
    }

    /** Signs out through the settings that the home opens. */
    private static void signOut(MainActivity home) {
        home.findViewById(R.id.main_setting).performClick();
        Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get()
                .findViewById(R.id.setting_logout_tv).performClick();
        // Lets the main looper run queued sign-out work for 100 ms before the next sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void afterSignOutTheNextUserSeesNoneOfTheLastUsersDataAndTheyFindTheirsAgain() {
        signInOnScreen("bob", "bob123");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waiter.until(() -> shownTexts(home.findViewById(R.id.apps_list)).contains("Bing"));
        // Creates the session with Carol so the chat screen for u003 has something to open.
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder().setIdentifier("u003").setType(SessionType.User).setName("Carol").setDomainId("atwork"));
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(home, "u003")).setup().get();
        ((EditText) chat.findViewById(R.id.chat_detail_input)).setText("bob's plan");
        chat.findViewById(R.id.chat_detail_send).performClick();
        // Waits until bob's message is stored and searchable, so the empty search after sign-out
        // shows it was removed.
        Waiter.until(() -> !MessageRepository.CHAT.searchMessages(null, "plan").isEmpty());
        signOut(home);

        signInOnScreen("alice", "alice123");
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("no chat of bob's", 0, ((ListView) next.findViewById(R.id.main_session_list)).getCount());
        assertTrue(MessageRepository.CHAT.searchMessages(null, "plan").isEmpty());
        // Opening the same chat as alice finishes at once, because that session is gone.
        assertTrue(Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(next, "u003")).setup().get().isFinishing());
        ListView list = next.findViewById(R.id.apps_list);
        Waiter.until(() -> {
            // The check runs on every poll, so Bing showing even briefly, before alice's apps
            // replace bob's, fails the test.
            assertFalse("no app of bob's at any moment", shownTexts(list).contains("Bing"));
            return shownTexts(list).contains("Expenses");
        });
        signOut(next);

        signInOnScreen("bob", "bob123");
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView bobs = again.findViewById(R.id.apps_list);
        // Bob's apps are loaded again after he signs back in.
        Waiter.until(() -> Arrays.asList("News", "Announcements", "Office", "Bing", "Check-in").equals(shownTexts(bobs)));

        // WRITE_CONTACTS is granted before the click on Bing.
        shadowOf((Application) BaseApplication.appContext).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        appView(bobs, "Bing").performClick();
        Intent started = shadowOf(again).getNextStartedActivity();
        // resolveActivity finds the activity the intent leads to, whether or not the intent names
        // its class.
        assertEquals(BingListActivity.class.getName(), again.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }

    @Test
    public void withNoCurrentOrgTheEmptyStateShows() {
        // Removes the first employee record of the first organization before sign-in. As the empty
        // state below shows, alice then has no current org.
        Iterator<JsonElement> employees = server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject()
                .getAsJsonArray("employees").iterator();
        employees.next();
        employees.remove();
        TestSession.signIn("alice", "alice123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Waiter.until(() -> View.VISIBLE == activity.findViewById(R.id.rl_no_app).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.apps_list).getVisibility());
        assertEquals(0, AppManager.getInstance().getApps().size());
    }

    @Test
    public void showingTheTabSyncsAndReloadsWhatChanged() {
        TestSession.signIn("alice", "alice123");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.apps_list);
        Waiter.until(() -> shownTexts(list).contains("Expenses"));

        // Installs app006 for u001 in org001 on the server while the tab is shown.
        server.getData().getAsJsonObject("app_installs").getAsJsonObject("u001").getAsJsonArray("org001").add("app006");
        // Pausing and resuming shows the tab again, which starts the sync.
        controller.pause().resume();
        List<String> ends = Arrays.asList("Finance", "Expenses", "Travel"); // once the list is grouped again, as it is sorted after it is handed on
        Waiter.until(() -> {
            List<String> texts = shownTexts(list);
            return 3 <= texts.size() && ends.equals(texts.subList(texts.size() - 3, texts.size()));
        });

        // With the server gone, the resync fails: a network-error toast appears and the list keeps
        // what it had, Travel included.
        server.stop();
        controller.pause().resume();
        Waiter.until(() -> null != ShadowToast.getTextOfLatestToast());
        assertEquals(controller.get().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shownTexts(list).contains("Travel"));
    }
}
