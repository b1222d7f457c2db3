/*
 * Exercises account sign-in and the password check against a local replacement server whose seed
 * data includes alice. setUp points the API base URL at that server and opens the login screen;
 * signIn fills both fields and presses the button. Each test reads the outcome from the error tip,
 * the finishing state, the next started screen and the session manager.
 */
package com.selnotro.atwork.modules.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ReplacementServer server;
    private LoginWithAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0);
        // API calls go through this base URL, so the login screen talks to the server started for
        // this test.
        UrlConstantManager.getInstance().setBaseUrl(server.getBaseUrl());
        activity = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String account, String password) {
        ((EditText) activity.findViewById(R.id.login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }

    private String errorTip() {
        return ((TextView) activity.findViewById(R.id.login_error_tip)).getText().toString();
    }

    @Test
    public void aSeedUserSignsInAndIsOfferedTheDomainsScreenLock() {
        signIn("alice", "alice123");
        // Sign-in answers asynchronously; the login screen finishing marks success.
        Waiter.until(activity::isFinishing);

        // A successful sign-in moves on to the gesture-code screen, and the session holds the
        // server's user u001 with its display name.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureCodeInputActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppSessionManager.getInstance().isLogin(activity));
        assertEquals("u001", AppSessionManager.getInstance().getLoginUserId(activity));
        assertEquals("Alice Chen", AppSessionManager.getInstance().getLoginUser(activity).mName);
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndStays() {
        signIn("alice", "nope");
        // The tip is filled once the server's refusal arrives, so the test waits for any text
        // before comparing.
        Waiter.until(() -> errorTip().length() > 0);

        assertEquals("Wrong account or password", errorTip());
        assertFalse(activity.isFinishing());
        assertFalse(AppSessionManager.getInstance().isLogin(activity));
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAsking() {
        // No wait here: the tip is already set after the click, so the empty check runs before any
        // request. An account of a single space counts as empty too.
        signIn("alice", "");
        assertEquals(activity.getString(R.string.login_input_empty), errorTip());

        signIn(" ", "alice123");
        assertEquals(activity.getString(R.string.login_input_empty), errorTip());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerFailsTheSignIn() {
        // With the server stopped the request fails, and the screen shows its own failure text
        // rather than a server message.
        server.stop();
        signIn("alice", "alice123");
        Waiter.until(() -> errorTip().length() > 0);

        assertEquals(activity.getString(R.string.login_failed), errorTip());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePasswordCheckNeedsTheSessionsTokenAndAnswersValidity() {
        // Holds whichever callback answers: a Boolean from onVerifyResult or an Integer error code
        // from onFail. getAndSet(null) clears it so each wait sees a fresh answer.
        AtomicReference<Object> answer = new AtomicReference<>();
        AuthApi.AuthCallback callback = new AuthApi.AuthCallback() {
            @Override
            public void onVerifyResult(boolean valid) {
                answer.set(valid);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                answer.set(errorCode);
            }
        };
        AuthApi authApi = new AuthApi(activity);

        // Before any sign-in there is no session token, and the check comes back as a 401 through
        // onFail.
        authApi.verifyPassword(activity, "alice123", callback);
        Waiter.until(() -> null != answer.get());
        assertEquals(401, answer.getAndSet(null));

        // After sign-in the same check succeeds, and a wrong password comes back as false rather
        // than as a failure.
        signIn("alice", "alice123");
        Waiter.until(activity::isFinishing);
        authApi.verifyPassword(activity, "alice123", callback);
        Waiter.until(() -> null != answer.get());
        assertEquals(true, answer.getAndSet(null));

        authApi.verifyPassword(activity, "wrong", callback);
        Waiter.until(() -> null != answer.get());
        assertEquals(false, answer.get());
    }
}
