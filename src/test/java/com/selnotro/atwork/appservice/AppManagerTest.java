/*
 * Exercises AppManager against the replacement server with alice signed in. It covers loading
 * org001's apps into the database and into memory, grouping menus by category, finding one app in
 * the cache, the database or on the server, loading service menus, and AppSync applying the
 * server's changes. Setup clears the manager and empties AppCache's private map, so no app stays
 * cached from an earlier test. Callbacks write into one shared AtomicReference, which await()
 * polls and clears; a failure is recorded as "fail <code>" so that a single assertEquals can check
 * either outcome. Tests edit the server's live JSON data to simulate changes made on the server.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.cache.AppCache;
import com.foreverht.db.service.daoService.AppDaoService;
import com.foreverht.db.service.repository.SessionDbService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.modules.app.refresh.AppRefreshHelper;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private final Context context = BaseApplication.appContext;
    private final AppManager manager = AppManager.getInstance();
    private ReplacementServer server;

    /** What a callback was told: the answer, or "fail <code>". */
    private final AtomicReference<Object> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        TestSession.signIn("alice", "alice123");
        manager.clear();
        // AppCache is a singleton that survives across tests; its private mApps map is emptied by
        // reflection so getApp only sees what this test caches.
        Field apps = AppCache.class.getDeclaredField("mApps");
        apps.setAccessible(true);
        ((Map<?, ?>) apps.get(AppCache.getInstance())).clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for a non-null answer and then swaps in null, so the next await() cannot return a
     * stale value from the previous call.
     */
    private Object await() {
        Waiter.until(() -> null != answer.get());
        return answer.getAndSet(null);
    }

    /**
     * The message is dropped and only the code is kept; for example, code 40001 becomes "fail
     * 40001".
     */
    private void fail(int code, String message) {
        answer.set("fail " + code);
    }

    /**
     * A TreeSet makes the comparison ignore order and merges duplicate ids.
     */
    private static TreeSet<String> ids(List<App> apps) {
        return new TreeSet<>(App.getAppIds(apps));
    }

    private JsonObject org() {
        return server.getData().getAsJsonArray("organizations").get(0).getAsJsonObject();
    }

    /**
     * Returns the live object from the server's data, so editing it changes what the server
     * answers next; returns null when no app has the id.
     */
    private JsonObject catalogueApp(String appId) {
        for (com.google.gson.JsonElement app : org().getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("app_id").getAsString().equals(appId)) {
                return app.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The live array of app ids installed for u001 (alice) in org001.
     */
    private JsonArray aliceInstalls() {
        return server.getData().getAsJsonObject("app_installs").getAsJsonObject("u001").getAsJsonArray("org001");
    }

    /** Loads alice's apps of org001 into the database, then into memory. */
    private void loadIntoMemory() {
        manager.loadApps(context, "org001", new AppManager.SuccessCallback() {
            public void onSuccess() { answer.set("ok"); }
            public void networkFail(int c, String m) { fail(c, m); }
        });
        assertEquals("ok", await());
        AppRefreshHelper.syncOrgApps("org001", false);
        Waiter.until(() -> 5 == manager.getApps().size());
    }

    @Test
    public void theOrgsAppsLoadIntoTheDatabaseAndMemoryAndTheirMenusGroupByCategory() {
        loadIntoMemory();
        AppDaoService dao = AppDaoService.getInstance();
        // Four apps are accessible in org001 and app003 is not; app004 is stored as a NativeApp
        // together with its package name, and app001 as a LightApp.
        assertEquals(new TreeSet<>(Arrays.asList("app001", "app002", "app004", "app005")), ids(dao.queryAccessApps("org001")));
        assertEquals(new TreeSet<>(Arrays.asList("app003")), ids(dao.queryNonAccessApps("org001")));
        assertEquals("com.atwork.expenses", ((NativeApp) dao.queryApp("app004")).mPackageName);
        assertTrue(dao.queryApp("app001") instanceof LightApp);
        // Memory holds one app more than the accessible set: 4 + 1 = 5.
        assertEquals(ids(dao.queryAccessApps("org001")).size() + 1, ids(manager.getApps()).size());

        // TreeMap keys are category numbers in ascending order, here 1 and 2; inside category 1,
        // app002 comes before app001, so apps within a category are not sorted by id.
        TreeMap<Integer, ArrayList<AppMenu>> menus = manager.groupAppMenus();
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(menus.keySet()));
        assertEquals(Arrays.asList("app002", "app001"), Arrays.asList(menus.get(1).get(0).mAppId, menus.get(1).get(1).mAppId));
        assertEquals("app004", menus.get(2).get(0).mAppId);

        // For an unknown org the server answers with error 40001, which reaches networkFail.
        manager.loadApps(context, "org999", new AppManager.SuccessCallback() {
            public void onSuccess() { answer.set("ok"); }
            public void networkFail(int c, String m) { fail(c, m); }
        });
        assertEquals("fail 40001", await());
    }

    @Test
    public void oneAppComesFromTheCacheThenTheDatabaseThenTheServer() {
        AppManager.AppResultCallback callback = new AppManager.AppResultCallback() {
            public void onResult(App app) { answer.set(app); }
            public void networkFail(int c, String m) { fail(c, m); }
        };
        // app006 is neither cached nor stored yet, so it is fetched from the server and written to
        // the database but not to AppCache.
        manager.queryApp(context, "app006", "org001", callback);
        assertEquals("Travel", ((App) await()).mName);
        assertNotNull(AppDaoService.getInstance().queryApp("app006"));
        assertNull(AppCache.getInstance().getApp("app006"));

        // The server is renamed after the fetch, so the later reads do not ask the server: getApp
        // returns the stored "Travel" and puts that object into AppCache, and queryApp then hands
        // back that same instance.
        catalogueApp("app006").addProperty("name", "Travel 2");
        App stored = manager.getApp(context, "app006", "org001");
        assertEquals("Travel", stored.mName);
        assertSame(stored, AppCache.getInstance().getApp("app006"));
        manager.queryApp(context, "app006", "org001", callback);
        assertSame(stored, await());

        // An unknown app id fails with 40002.
        manager.queryApp(context, "nope", "org001", callback);
        assertEquals("fail 40002", await());
    }

    @Test
    public void serviceMenusComeFromTheStoredJsonElseTheServer() {
        // The first load comes from the server; the menu at index 1 is "Leave request".
        manager.loadServiceMenus(context, "org001", menus -> answer.set(menus));
        List<?> menus = (List<?>) await();
        assertEquals("Leave request", ((ServiceApp.ServiceMenu) menus.get(1)).name);

        // The server's change is not seen here: the list comes from the JSON stored by the first
        // load, with two menus starting at "Check in".
        org().getAsJsonArray("service_menus").remove(0);
        List<ServiceApp.ServiceMenu> stored = manager.loadServiceMenuList(context, "org001");
        assertEquals(2, stored.size());
        assertEquals("Check in", stored.get(0).name);

        // org999 has nothing stored and the server does not supply it, so the result is null and
        // no JSON gets stored for it.
        assertNull(manager.loadServiceMenuList(context, "org999"));
        assertNull(AppDaoService.getInstance().queryServiceMenuJson("org999"));
    }

    @Test
    public void syncAppliesTheServersChangesAndReportsWhetherAnythingChanged() {
        loadIntoMemory();
        // A session for app001 exists so the test can show that the sync deletes it from the
        // session database when app001 is removed.
        SessionManager.getInstance().createOrUpdateSession(SessionBuilder.newBuilder()
                .setIdentifier("app001").setType(SessionType.User).setName("Check-in"));
        aliceInstalls().remove(0);                               // app001 removed for alice
        org().getAsJsonArray("apps").remove(catalogueApp("app005")); // app005 deleted
        catalogueApp("app002").addProperty("version", 2);
        catalogueApp("app002").addProperty("name", "Approval 2");
        aliceInstalls().add("app006");
        // A pending entry keyed by app001; the sync leaves this map empty.
        Map<String, Object> requests = new HashMap<>();
        requests.put("app001", "request");

        AppManager.UpdateCallback callback = new AppManager.UpdateCallback() {
            public void onUpdated(boolean updated) { answer.set(updated); }
            public void networkFail(int c, String m) { fail(c, m); }
        };
        manager.getAppSync().syncApps("org001", requests, callback);
        // true, because the removal, the deletion, the new version of app002 and the new install
        // each change something.
        assertEquals(true, await());

        assertEquals(new TreeSet<>(Arrays.asList("app002", "app003", "app004", "app006")), ids(manager.getApps()));
        for (App app : manager.getApps()) {
            if ("app002".equals(app.mAppId)) {
                assertEquals("Approval 2", app.mName);
            }
        }
        assertTrue(requests.isEmpty());
        assertNull(SessionDbService.getInstance().querySession("app001"));
        assertNull(AppDaoService.getInstance().queryApp("app005"));
        assertNotNull(AppDaoService.getInstance().queryApp("app006"));
        // Only the newly installed app006 has its menu marked new; every other menu has mIsNew
        // false.
        for (AppMenu menu : AppDaoService.getInstance().queryAppMenus()) {
            assertEquals(menu.mAppId, "app006".equals(menu.mAppId), menu.mIsNew);
        }

        // A second sync with no server changes reports false; null is accepted for the requests
        // map.
        manager.getAppSync().syncApps("org001", null, callback);
        assertEquals(false, await());

        // An unknown org fails with 40001 here too.
        manager.getAppSync().syncApps("org999", null, callback);
        assertEquals("fail 40001", await());
    }
}
