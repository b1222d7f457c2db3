/*
 * Tests how signing in picks the translation engine from the domain settings the server returns.
 * setUp starts the app's replacement server and a replacement translation server, and points
 * AppState's two translator URLs at the latter. signIn writes translator_type and
 * translator_app_id into the server's domain_settings before signing in on screen. translate waits
 * on the main looper until the manager's callback delivers a result.
 */
package com.selnotro.translate;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.shared.ScreenLockHelper;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;
import com.selnotro.translate.google.GoogleTranslator;
import com.selnotro.translate.youdao.YoudaoTranslator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;
import translate.ReplacementTranslateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranslatorManagerTest {

    private ReplacementServer server;
    private ReplacementTranslateServer translateServer;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
        translateServer = ReplacementTranslateServer.start(0);
        AppState.youdaoTranslateUrl = translateServer.getYoudaoUrl();
        AppState.googleTranslateUrl = translateServer.getGoogleUrl();
    }

    @After
    public void tearDown() {
        translateServer.stop();
        server.stop();
    }

    /** Signs alice in through the sign-in screen, with the domain's translator as the server holds it. */
    private void signIn(String type, String appId) {
        // Changing the server's copy means the next sign-in stores these values, as a real domain
        // change would arrive.
        server.getData().getAsJsonObject("domain_settings").addProperty("translator_type", type);
        server.getData().getAsJsonObject("domain_settings").addProperty("translator_app_id", appId);
        TestSession.signInOnScreen("alice", "alice123");
    }

    private String translate(String text) {
        // The result is wrapped in a one-element array, so a null result still makes the reference
        // non-null and ends the wait.
        AtomicReference<String[]> answer = new AtomicReference<>();
        TranslatorManager.getInstance().translate(BaseApplication.appContext, text, result -> answer.set(new String[]{result}));
        Waiter.until(() -> null != answer.get());
        return answer.get()[0];
    }

    private static Translator translator() {
        return TranslatorManager.getInstance().getTranslator();
    }

    @Test
    public void signInChoosesTheDomainsEngineInitialisedAndAnotherValueKeepsTheCurrentOne() {
        ScreenLockHelper.saveLanguage(BaseApplication.appContext, 0);

        // the seed domain's engine
        TestSession.signInOnScreen("alice", "alice123");
        assertTrue(translator() instanceof YoudaoTranslator);
        // the service refuses a request without the app id: an answer shows the engine initialised
        assertEquals("你好 世界", translate("Hello world"));

        signIn("GOOGLE", "google-key");
        // After signing in again with GOOGLE, the manager holds a GoogleTranslator, and it answers
        // the same text.
        Translator google = translator();
        assertTrue(google instanceof GoogleTranslator);
        assertEquals("你好 世界", translate("Hello world"));

        signIn("BAIDU", "other-key");
        // An unsupported type leaves the current engine in place: the very same instance, not a
        // new one.
        assertSame(google, translator());
    }
}
