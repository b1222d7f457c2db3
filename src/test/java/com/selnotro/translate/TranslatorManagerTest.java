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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TranslatorManagerTest {

    private static final String YOUDAO = "{\"translator_type\":\"YOUDAO\",\"translator_app_id\":\"youdao-key\"}";
    private static final String GOOGLE = "{\"translator_type\":\"GOOGLE\",\"translator_app_id\":\"google-key\"}";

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

    /** Signs alice in through the sign-in screen, with the domain's settings as given. */
    private void signIn(String domainSettings) {
        TestSession.storeDomainSettings(domainSettings);
        TestSession.signInOnScreen("alice", "alice123");
    }

    private String translate(String text) {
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

        signIn(YOUDAO);
        assertTrue(translator() instanceof YoudaoTranslator);
        // the service refuses a request without the app id: an answer shows the engine initialised
        assertEquals("你好 世界", translate("Hello world"));

        signIn(GOOGLE);
        Translator google = translator();
        assertTrue(google instanceof GoogleTranslator);
        assertEquals("你好 世界", translate("Hello world"));

        signIn("{\"translator_type\":\"BAIDU\",\"translator_app_id\":\"other-key\"}");
        assertSame(google, translator());
        signIn("{}");
        assertSame(google, translator());
        TranslatorManager.getInstance().setTranslatorType(BaseApplication.appContext, null, "other-key");
        assertSame(google, translator());
    }

    @Test
    public void translatesIntoTheSavedLanguageThroughEitherEngineAndAFailedRequestAnswersNull() {
        for (String engine : new String[]{YOUDAO, GOOGLE}) {
            signIn(engine);
            ScreenLockHelper.saveLanguage(BaseApplication.appContext, 1);
            assertEquals("這個 會議 開始 在 中午", translate("The meeting starts at noon"));
            ScreenLockHelper.saveLanguage(BaseApplication.appContext, 2);
            assertEquals("hello Bob, meeting today", translate("你好 Bob, 会议 今天"));
            // follow the system (English here): unknown words stay as they are
            ScreenLockHelper.saveLanguage(BaseApplication.appContext, -1);
            assertEquals("meeting at noon", translate("會議 at 中午"));
        }

        signIn("{\"translator_type\":\"YOUDAO\"}");
        assertNull("refused without an app id", translate("hello"));
        signIn(GOOGLE);
        translateServer.stop();
        assertNull("no service", translate("hello"));
    }
}
