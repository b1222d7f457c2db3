/*
 * Checks that signing in on the screen loads the server's config map and its module list into
 * BaseApplication's statics. It also checks that running the application's onCreate again refills
 * each static after it has been set to null. Each test starts its own replacement server and stops
 * it afterwards.
 */
package com.selnotro.atwork.appservice;

import com.google.gson.JsonObject;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppConfigLoaderTest {

    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInFetchesTheConfigAndTheModuleSwitchesAndTheNextStartRestoresTheConfig() {
        assertNull("nothing stored yet", BaseApplication.configMap);
        assertNull(BaseApplication.moduleNames);

        TestSession.signInOnScreen("alice", "alice123");
        // Sign-in completes asynchronously, so the test waits until both statics are set before
        // reading them.
        Waiter.until(() -> null != BaseApplication.configMap && null != BaseApplication.moduleNames);
        assertEquals("true", BaseApplication.configMap.get("mail_enabled"));
        assertEquals(Arrays.asList("chat", "contact", "app", "bing", "mail"), BaseApplication.moduleNames);

        // The map is cleared and onCreate runs again with no new sign-in, which shows that
        // start-up restores the config from what sign-in stored.
        BaseApplication.configMap = null;
        ((android.app.Application) BaseApplication.application).onCreate();
        assertEquals("104857600", BaseApplication.configMap.get("max_upload_size"));
    }

    @Test
    public void withAnEmptyConfigTheModuleSwitchesAreFetched() {
        // Replacing the server's config with an empty object still yields all five module names,
        // and the config map is empty rather than null.
        server.getData().add("config", new JsonObject());
        TestSession.signInOnScreen("alice", "alice123");
        Waiter.until(() -> null != BaseApplication.moduleNames);
        assertEquals(Arrays.asList("chat", "contact", "app", "bing", "mail"), BaseApplication.moduleNames);
        assertEquals(0, BaseApplication.configMap.size());

        // After moduleNames is cleared, a restart brings back all five names.
        BaseApplication.moduleNames = null;
        ((android.app.Application) BaseApplication.application).onCreate();
        assertEquals(5, BaseApplication.moduleNames.size());
    }
}
