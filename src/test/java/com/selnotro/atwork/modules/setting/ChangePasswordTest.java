/*
 * Drives the password-change screen under Robolectric against a replacement server that starts
 * before each test and stops after it. Each test signs in through TestSession and builds
 * ChangePasswordActivity from an intent: one made directly, one taken from the settings list, or
 * one taken from the sign-in screen's next started activity. It then fills the fields through type
 * and submit and checks the latest toast and whether the page is finishing. It also checks the
 * stored password, read back from the server's data by serverPassword. The helpers all act on the
 * shared activity field, so each test assigns it before calling them.
 */
package com.selnotro.atwork.modules.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * A new server for each test; its data is what serverPassword reads, so the checks show what
     * reached the server and not what the app kept.
     */
    private ReplacementServer server;
    /**
     * The page that type and submit act on; it is reassigned whenever a test builds a new
     * activity.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSession.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Replaces the whole text of the EditText with this id on the current activity; a view of
     * another type throws ClassCastException.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A null old password leaves that field untouched, for screens where it is hidden, while an
     * empty string still types an empty value; that is how the missing-old-password case is built.
     * The title bar's right-hand text serves as the save button.
     */
    private void submit(String oldPassword, String newPassword, String confirm) {
        if (null != oldPassword) {
            type(R.id.change_password_old_password, oldPassword);
        }
        type(R.id.change_password_new_password, newPassword);
        type(R.id.change_password_confirm_new_password, confirm);
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
    }

    /**
     * Walks the server's users array and returns the password of the entry whose user_id matches,
     * or null when no entry matches.
     */
    private String serverPassword(String userId) {
        for (com.google.gson.JsonElement user : server.getData().getAsJsonArray("users")) {
            if (userId.equals(user.getAsJsonObject().get("user_id").getAsString())) {
                return user.getAsJsonObject().get("password").getAsString();
            }
        }
        return null;
    }

    @Test
    public void eachInvalidEntryIsRefusedWithItsMessage() {
        // the domain's rules, as sign-in stores them: strong passwords of letters and digits
        TestSession.signInOnScreen("alice", "alice123");
        // The strength tip must show before anything is typed.
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, ChangePasswordActivity.newIntent(BaseApplication.appContext)).setup().get();
        assertEquals(activity.getString(R.string.pwd_strong_level_tip), ((TextView) activity.findViewById(R.id.tv_pwd_strength_tip)).getText().toString());

        // Each row is old, new, confirm and the expected toast. All rows go through one activity
        // in turn, and each row overwrites all three fields. "abcdefgh" has no digit, so it fails
        // the strength rule. The last row fails only because the new password equals the typed old
        // one.
        String[][] cases = {
                {"alice123", "", "abcdefg1", activity.getString(R.string.please_input_new_password)},
                {"alice123", "abcdefg1", "", activity.getString(R.string.please_input_confirm_password)},
                {"alice123", "abcdefg1", "abcdefg2", activity.getString(R.string.new_not_equal_confirm)},
                {"alice123", "abcdefgh", "abcdefgh", activity.getString(R.string.pwd_strong_level_tip)},
                {"alice12345", "alice12345", "alice12345", activity.getString(R.string.new_pwd_and_old_pwd_are_not_the_same)},
        };
        for (String[] c : cases) {
            submit(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // without the screen lock, the old password is asked for
        TestSession.storeDomainSettings("{}");
        // Rebuilt after the settings are replaced, so that the new page is created under them;
        // here the old-password field must be filled.
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, ChangePasswordActivity.newIntent(BaseApplication.appContext)).setup().get();
        submit("", "abcdefg1", "abcdefg1");
        assertEquals(activity.getString(R.string.please_input_old_password), ShadowToast.getTextOfLatestToast());
        // None of the refused entries reached the server: the record the test expects for alice,
        // u001, still holds the password she signed in with.
        assertEquals("alice123", serverPassword("u001"));
    }

    @Test
    public void aChangeFromTheSettingsHasOneSaveReachesTheServerAndKeepsTheSessionWithTheNewToken() {
        TestSession.signIn("alice", "alice123");
        // Kept to prove that the session is renewed with a new token, not dropped, after the
        // change.
        String oldToken = AppSessionManager.getInstance().getAccessToken(BaseApplication.appContext);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 1, 1);
        // Starts the intent that the settings page actually fired, so any extras it set are kept.
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("one Save, the title's", View.GONE, activity.findViewById(R.id.tv_commit_pwd).getVisibility());

        // The wrong old password is refused by the server, not locally: the test waits for the
        // server's message as a toast, and the page must stay open.
        submit("wrong", "secret99", "secret99");
        Waiter.until(() -> "Wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        submit("alice123", "secret99", "secret99");
        Waiter.until(activity::isFinishing);
        assertEquals("secret99", serverPassword("u001"));
        // A new token, while isLogin stays true, means that the change signed the user in again
        // instead of out.
        assertNotEquals(oldToken, AppSessionManager.getInstance().getAccessToken(BaseApplication.appContext));
        assertTrue(AppSessionManager.getInstance().isLogin(activity));
        assertEquals(activity.getString(R.string.chang_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWithTheInitialPasswordForcesAChangeThenCompletesSignIn() {
        // carol signs in with the password the test treats as her initial one, so the sign-in
        // screen starts the change page instead of home.
        Activity login = TestSession.signInOnScreen("carol", "carol123");

        Intent forced = shadowOf(login).getNextStartedActivity();
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_init_change_pwd_tip).getVisibility());
        // The forced change needs no old password, so that row is hidden; submit is therefore not
        // used, because its click would hit the title bar's skip.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_setting_old_password_view).getVisibility());

        type(R.id.change_password_new_password, "carolNew1");
        type(R.id.change_password_confirm_new_password, "carolNew1");
        activity.findViewById(R.id.tv_commit_pwd).performClick();
        Waiter.until(activity::isFinishing);
        assertEquals("carolNew1", serverPassword("u003"));
        // After a forced change, sign-in goes on to the gesture code input page.
        assertEquals(GestureCodeInputActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theForcedChangeCanBeSkippedWithTheScreenLockAndBackAsksToSignOut() {
        Intent forced = shadowOf(TestSession.signInOnScreen("carol", "carol123")).getNextStartedActivity();
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
        TextView right = activity.findViewById(R.id.title_bar_common_right_text);
        // In the forced flow the title bar's right text is the skip action, and the bottom commit
        // button is the save.
        assertEquals(activity.getString(R.string.over_jump), right.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_commit_pwd).getVisibility());

        right.performClick();
        assertEquals("the screen lock is offered next", GestureCodeInputActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Skipping leaves the server's password as it was.
        assertEquals("carol123", serverPassword("u003"));

        // A fresh instance from the same forced intent, so that back is tested on its own page.
        Activity again = Robolectric.buildActivity(ChangePasswordActivity.class, forced).setup().get();
        again.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back asks for confirmation in a dialog; confirming signs out, opens the account sign-in
        // page and finishes.
        dialog.findViewById(R.id.confirm_dialog_confirm).performClick();
        assertFalse(AppSessionManager.getInstance().isLogin(again));
        assertEquals(LoginWithAccountActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
