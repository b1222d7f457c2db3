/*
 * Robolectric tests that drive the behavior log manager through sign-in, sign-out, org switches,
 * app, shake and page visits and its periodic timer. They check what is persisted in the
 * behavior_log table and which batches the replacement server received. Each test gets a fresh
 * server in setUp, stopped in tearDown, and uses the manager singleton. Helpers read rows straight
 * from the database, find a row by id, read the server's recorded upload batches and check the
 * private timer future by reflection. Rows and uploads are polled for with Waiter.until rather
 * than expected the moment a call returns.
 */
package com.selnotro.atwork.modules.behaviorlog;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorAction;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorLog;
import com.selnotro.atwork.modules.main.helper.ViewVisibility;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.ReplacementServer;

import static com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorAction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BehaviorLogManagerTest {

    /**
     * Id under which the client-wide visit is saved and tracked; isLogged is checked against it.
     */
    private static final String WORKPLUS = "KEY_VISIT_WORKPLUS";

    private ReplacementServer server;
    private BehaviorLogManager manager;

    @Before
    public void setUp() throws Exception {
        // Started before anything signs in, so sign-ins and uploads in the test reach this
        // instance.
        server = TestSession.startServer();
        manager = BehaviorLogManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signInOnScreen(String account, String password) {
        TestSession.signInOnScreen(account, password);
    }

    /** The saved logs of the action, in the order saved. */
    private static List<BehaviorLog> saved(BehaviorAction action) {
        List<BehaviorLog> logs = new ArrayList<>();
        // Queries the table itself rather than the manager, so assertions see exactly what was
        // persisted. The action column holds the enum's name and content holds the log as JSON
        // decoded with Gson. Ordering by rowid gives save order, so get(0) is the first row saved.
        // The cursor is closed by try-with-resources even if decoding throws.
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(
                "SELECT content FROM behavior_log WHERE action = ? ORDER BY rowid", new String[]{action.name()})) {
            while (cursor.moveToNext()) {
                logs.add(new Gson().fromJson(cursor.getString(0), BehaviorLog.class));
            }
        }
        return logs;
    }

    private static BehaviorLog savedLog(String id) {
        // Scans the rows of every action and returns the first whose id matches, or null when none
        // does, so "page1" and "app1" can be found whatever action they were saved under.
        for (BehaviorAction action : BehaviorAction.values()) {
            for (BehaviorLog log : saved(action)) {
                if (id.equals(log.id)) {
                    return log;
                }
            }
        }
        return null;
    }

    private JsonArray uploads() {
        // The server keeps posted batches under this key, and the key is absent until the first
        // upload; an empty array is returned then so size() reads 0.
        JsonArray uploads = server.getData().getAsJsonArray("behavior_log_uploads");
        return null == uploads ? new JsonArray() : uploads;
    }

    private boolean timerRunning() {
        try {
            // A non-null updateFuture means the periodic update is scheduled. A reflection failure
            // becomes an AssertionError so the test fails instead of polling forever.
            Field future = BehaviorLogManager.class.getDeclaredField("updateFuture");
            future.setAccessible(true);
            return null != future.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only the id varies; domain, org and name are fixed values that later assertions read back
     * from the saved APP_VISIT row.
     */
    private static App app(String id) {
        App app = new App();
        app.mAppId = id;
        app.mDomainId = "atwork";
        app.mOrgId = "org001";
        app.mName = "Mail";
        return app;
    }

    @Test
    public void signInRecordsTheEntrySignOutClosesAllAndTheNextSignInUploadsFirst() {
        // The first sign-in saves one client visit and one click with the same start time, and
        // uploads nothing.
        signInOnScreen("alice", "alice123");
        Waiter.until(() -> 1 == saved(CLIENT_VISIT).size());
        BehaviorLog visit = saved(CLIENT_VISIT).get(0);
        assertEquals(WORKPLUS, visit.id);
        assertEquals("org001", visit.orgId);
        assertEquals("Atwork", visit.appName);
        assertEquals(1, saved(CLIENT_CLICK).size());
        assertEquals(visit.startTime, saved(CLIENT_CLICK).get(0).startTime);
        assertEquals(0, uploads().size());
        // Adds a second open visit so sign-out has two to close.
        manager.logAppVisit(app("app1"));

        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout_tv).performClick();
        // Lets the main looper run the logout work before the tracking keys are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(manager.isLogged(WORKPLUS) || manager.isAppLogged(app("app1")));
        Waiter.until(() -> !timerRunning());
        // The saved end time is set at sign-out, within a minute of the start, rather than left
        // open.
        assertTrue(saved(CLIENT_VISIT).get(0).endTime < visit.startTime + 60000);

        signInOnScreen("alice", "alice123");
        // The new session's visit is the one whose uuid differs from the first session's.
        Waiter.until(() -> saved(CLIENT_VISIT).stream().anyMatch(log -> !visit.uuid.equals(log.uuid)));
        assertEquals(1, uploads().size());
        assertEquals("u001", uploads().get(0).getAsJsonObject().get("user_id").getAsString());
        JsonArray posted = uploads().get(0).getAsJsonObject().getAsJsonArray("logs");
        // Three logs were posted: the first session's client visit, click and app visit.
        // Afterwards no APP_VISIT row remains and only the new session's visit and click are left.
        assertEquals(3, posted.size());
        assertTrue(posted.toString().contains(visit.uuid));
        assertEquals(0, saved(APP_VISIT).size());
        assertEquals(1, saved(CLIENT_VISIT).size());
        assertEquals(1, saved(CLIENT_CLICK).size());
    }

    @Test
    public void aSwitchOfOrganizationClosesTheOldVisitAndOpensOneForTheNew() {
        signInOnScreen("erin", "erin123");
        Waiter.until(() -> 1 == saved(CLIENT_VISIT).size());
        // Erin's sign-in saves one visit but two click rows, the second tagged org003.
        assertEquals("org003", saved(CLIENT_CLICK).get(1).orgId);

        // through the org switcher: picking the current org records nothing
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Reopens the switcher for each pick and clicks the latest dialog's item: 0 first, then 1.
        for (int org : new int[]{0, 1}) {
            ViewVisibility.openOrgSwitcher(activity, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(org);
        }
        assertTrue(manager.isLogged(WORKPLUS));
        // Waits until the org001 visit is closed no later than the org003 visit opens, so the two
        // never overlap.
        Waiter.until(() -> 2 == saved(CLIENT_VISIT).size()
                && saved(CLIENT_VISIT).get(0).endTime <= saved(CLIENT_VISIT).get(1).startTime);
        assertEquals("org001", saved(CLIENT_VISIT).get(0).orgId);
        assertEquals("org003", saved(CLIENT_VISIT).get(1).orgId);
        // The switch adds no click rows and triggers no upload.
        assertEquals(2, saved(CLIENT_CLICK).size());
        assertEquals(0, uploads().size());
    }

    @Test
    public void appShakeAndCallerBuiltVisitsAreRecordedOnceAndClosedByKey() {
        App app = app("app1");
        BehaviorLog page = BehaviorLogManager.newLogBuilder(BaseApplication.appContext)
                .id("page1").action(APP_VISIT).startTime(System.currentTimeMillis()).build();
        // Each visit is logged twice. page1 shares the APP_VISIT action with app1, so two
        // APP_VISIT rows (app1 and page1) and one SHAKE_URL_VISIT row are expected.
        for (int i = 0; i < 2; i++) {
            manager.logAppVisit(app);
            manager.logShakeJump("http://127.0.0.1/shake");
            manager.logVisitActivity(page);
        }
        assertTrue(manager.isAppLogged(app) && manager.isLogged("KEY_SHAKE_JUMP_URL") && manager.isLogged("page1"));
        assertFalse(manager.isAppLogged(null));
        Waiter.until(() -> 2 == saved(APP_VISIT).size() && 1 == saved(SHAKE_URL_VISIT).size());
        BehaviorLog appLog = savedLog("app1");
        assertEquals(Arrays.asList("app1", "atwork", "org001", "Mail"),
                Arrays.asList(appLog.appId, appLog.domainId, appLog.orgId, appLog.appName));
        assertEquals("http://127.0.0.1/shake", saved(SHAKE_URL_VISIT).get(0).url);

        // Leaves only the app and the shake key. page1 stays tracked, so the timer keeps running.
        manager.leaveActivities(Arrays.asList("app1", "KEY_SHAKE_JUMP_URL"));
        assertFalse(manager.isAppLogged(app) || manager.isLogged("KEY_SHAKE_JUMP_URL"));
        Waiter.until(() -> savedLog("app1").endTime < appLog.startTime + 60000
                && saved(SHAKE_URL_VISIT).get(0).endTime < appLog.startTime + 60000);
        assertTrue(timerRunning());

        manager.leaveActivities(Collections.singletonList("page1"));
        // Leaving the last tracked key stops the timer.
        Waiter.until(() -> !timerRunning());
    }

    @Test
    public void theTimerMovesTheEndOfOpenVisitsForward() {
        // Sets the global update period for this test; start and end lie two minutes in the past.
        AppState.behaviorLogConfig.updatePeriod = 20;
        long past = System.currentTimeMillis() - 120000;
        manager.logVisitActivity(BehaviorLogManager.newLogBuilder(BaseApplication.appContext)
                .id("page1").action(APP_VISIT).startTime(past).endTime(past).build());
        // Passes once the saved end has moved more than a minute past the start, while the visit
        // stays tracked.
        Waiter.until(() -> null != savedLog("page1") && savedLog("page1").endTime > past + 60000);
        assertTrue(manager.isLogged("page1"));
    }

    @Test
    public void uploadsGoInPagesOf100() {
        for (int i = 0; i < 150; i++) {
            manager.logAppVisit(app("app" + i));
        }
        // clear() ends tracking, so the 150 rows can settle and the timer can stop before sign-in.
        manager.clear();
        Waiter.until(() -> 150 == saved(APP_VISIT).size() && !timerRunning());

        signInOnScreen("alice", "alice123");
        Waiter.until(() -> 1 == saved(CLIENT_VISIT).size());
        // 150 rows go up as one batch of 100 and one of 50; afterwards every APP_VISIT row is
        // gone.
        assertEquals(2, uploads().size());
        assertEquals(100, uploads().get(0).getAsJsonObject().getAsJsonArray("logs").size());
        assertEquals(50, uploads().get(1).getAsJsonObject().getAsJsonArray("logs").size());
        assertEquals(0, saved(APP_VISIT).size());
    }

    @Test
    public void aRefusedUploadKeepsTheRowsAndShowsTheError() throws Exception {
        TestSession.signIn("alice", "alice123");
        manager.logShakeJump("http://127.0.0.1/shake");
        manager.clear();
        Waiter.until(() -> 1 == saved(SHAKE_URL_VISIT).size() && !timerRunning());
        // A fresh server instance replaces the one the session signed in to.
        server.stop();
        server = TestSession.startServer();

        // Records a client visit and attempts an upload, which the new server refuses with
        // "Unauthorized". The shake row survives and the server records no batch.
        manager.logEnterWorkplus(null, true);
        Waiter.until(() -> 1 == saved(CLIENT_VISIT).size() && "Unauthorized".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved(SHAKE_URL_VISIT).size());
        assertEquals(0, uploads().size());
    }

    @Test
    public void aSignedInUserWithNoOrganizationIsRecordedWithoutClickEvents() {
        // Removes the employee at index 1 of the first organization before bob signs in; his visit
        // then has no org and no click rows.
        server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject().getAsJsonArray("employees").remove(1);
        signInOnScreen("bob", "bob123");
        Waiter.until(() -> 1 == saved(CLIENT_VISIT).size());
        assertNull(saved(CLIENT_VISIT).get(0).orgId);
        assertEquals(0, saved(CLIENT_CLICK).size());
    }

    @Test
    public void nothingIsRecordedWhenTheLogIsDisabled() {
        // With the log disabled, no key is tracked and no action has any saved row.
        AppState.behaviorLogConfig.enable = false;
        signInOnScreen("alice", "alice123");
        manager.logAppVisit(app("app1"));
        manager.logShakeJump("http://127.0.0.1/shake");
        assertFalse(manager.isLogged(WORKPLUS) || manager.isAppLogged(app("app1")) || manager.isLogged("KEY_SHAKE_JUMP_URL"));
        for (BehaviorAction action : BehaviorAction.values()) {
            assertEquals(0, saved(action).size());
        }
    }
}
