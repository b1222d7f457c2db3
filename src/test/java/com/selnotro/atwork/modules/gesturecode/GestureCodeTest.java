/*
 * Robolectric tests drive the real gesture-lock screens. A helper turns a digit string into touch
 * events on the 3x3 lock view, and assertions read the result tip text, the next started intent or
 * the result code. The tests cover the manager list switching the lock on and off and setting a
 * gesture by drawing it twice. They also cover the gesture offer after sign-in (set, skip or sign
 * out), unlocking at app start, checking the old gesture before changing it, and the
 * account-password fallback. Gesture and login state lives in the OrganizationSettingsHelper and
 * AppSessionManager singletons, so a value saved by one screen is read back by the next step of
 * the same test.
 */
package com.selnotro.atwork.modules.gesturecode;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.utils.AppRuntimeFlags;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.testing.TestSession;
import com.selnotro.atwork.testing.Waiter;
import com.takwolf.android.lock9.Lock9View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureCodeTest {

    /**
     * Shared settings singleton: tests both seed gesture state through it and read back what the
     * screens saved.
     */
    private final OrganizationSettingsHelper settings = OrganizationSettingsHelper.getInstance();

    /**
     * Draws a pattern of dots (1 to 9, row by row) with one finger.
     */
    private static void draw(Activity activity, String pattern) {
        // Pending main-looper work runs first, so the view's state, including the width and height
        // used for the coordinates below, reflects everything already queued.
        shadowOf(Looper.getMainLooper()).idle();
        Lock9View view = activity.findViewById(R.id.lock_9_view);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Maps '1'..'9' to index 0..8, read row by row.
            int dot = pattern.charAt(i) - '1';
            // Aims at the centre of the dot's cell; for '6' (index 5) the column is 5 % 3 = 2, so
            // x = 2.5 * width / 3, which is 250 for a 300-pixel view.
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
            // Row is index / 3; for '6' that is 1, so y = 1.5 * height / 3, which is 150 for a
            // 300-pixel view.
            float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
            // The first dot starts the gesture with ACTION_DOWN and later dots extend it with
            // ACTION_MOVE; every event shares one timestamp. An empty pattern sends no events at
            // all.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, 0 == i ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // Lifting the finger on the last dot ends the gesture, which is what makes the screen
            // evaluate it; a one-dot pattern gets DOWN and then UP.
            if (i == pattern.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /**
     * Text of the tip line, compared against string resources to learn how the screen judged the
     * last drawing.
     */
    private static String tip(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_result_tip)).getText().toString();
    }

    private static String startedBy(Activity activity) {
        // Consumes the next queued start intent, so repeated calls see later starts; null when
        // nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return null == intent ? null : intent.getComponent().getClassName();
    }

    @Test
    public void theManagerOpensTheSubPagesAndAppliesTheirResults() {
        Activity activity = Robolectric.buildActivity(GestureCodeManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        // Before the lock is enabled, the list shows only the on/off row.
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        Intent set = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GestureCodeInputActivity.class.getName(), set.getComponent().getClassName());
        // Turning the lock on opens the input screen for a result in mode 0.
        assertEquals(0, set.getIntExtra("DATA_MODE", -1));
        shadowOf(activity).receiveResult(set, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isGestureCodeEnabled(activity));
        // Once the OK result is applied, the lock is enabled and a second row for changing the
        // gesture appears.
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        Intent modify = shadowOf(activity).getNextStartedActivity();
        // The change row routes through a screen whose extra names the input screen as the next
        // step.
        assertEquals(GestureCodeInputActivity.class, modify.getSerializableExtra("action_route_class"));

        list.getChildAt(0).performClick();
        Intent off = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With the lock on, the same switch row asks for the old gesture in switch-off mode (extra
        // set to 1).
        assertEquals(1, off.getIntExtra("action_close_switch", 0));
        shadowOf(activity).receiveResult(off, Activity.RESULT_OK, null);
        assertFalse(settings.isGestureCodeEnabled(activity));
        // Switching off also resets the last lock time to -1.
        assertEquals(-1, AppSessionManager.getInstance().mLastCodeLockTime);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewGestureIsSavedWhenDrawnTwiceAlike() {
        Activity activity = Robolectric.buildActivity(GestureCodeInputActivity.class,
                GestureCodeInputActivity.newIntent(BaseApplication.appContext, 0)).setup().get();
        // The skip action in the title bar is hidden in mode 0.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar_common_right_text).getVisibility());

        draw(activity, "123");
        // Three dots are rejected with the minimum-points tip, and nothing is kept.
        assertEquals(activity.getString(R.string.at_least_4_points_wrong), tip(activity));
        draw(activity, "14789");
        assertEquals(activity.getString(R.string.please_input_gesture_code_again), tip(activity));
        // A second drawing that differs is refused, and nothing is saved yet.
        draw(activity, "12369");
        assertEquals(activity.getString(R.string.please_input_gesture_code_right), tip(activity));
        assertNull(settings.getGestureCode(activity));

        // The first accepted pattern is still the reference after a mismatch, so repeating it
        // saves it and ends the screen with OK.
        draw(activity, "14789");
        assertEquals("14789", settings.getGestureCode(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInOffersTheGestureWhichIsSetOrSkippedThenHomeOpens() throws Exception {
        ReplacementServer server = TestSession.startServer();
        Intent flow;
        // The server is needed only for the sign-in, and finally stops it even if sign-in throws.
        try {
            flow = shadowOf(TestSession.signInOnScreen("alice", "alice123")).getNextStartedActivity();
        } finally {
            server.stop();
        }
        // After sign-in, the input screen is offered in mode 2.
        assertEquals(2, flow.getIntExtra("DATA_MODE", -1));
        Activity activity = Robolectric.buildActivity(GestureCodeInputActivity.class, flow).setup().get();
        draw(activity, "2589");
        // Two alike drawings enable the lock and go on to the main screen.
        draw(activity, "2589");
        assertTrue(settings.isGestureCodeEnabled(activity));
        assertEquals(MainActivity.class.getName(), startedBy(activity));

        Activity skipping = Robolectric.buildActivity(GestureCodeInputActivity.class, flow).setup().get();
        TextView skip = skipping.findViewById(R.id.title_bar_common_right_text);
        // In mode 2 the skip action is visible, and it leads to the main screen without saving.
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), startedBy(skipping));
        assertTrue(skipping.isFinishing());

        // A login is stored so that backing out has a session to end; confirming the dialog logs
        // out and opens the account login screen.
        AppSessionManager.getInstance().saveLogin(BaseApplication.appContext, new com.selnotro.atwork.infrastructure.model.user.UserInfo(), "t");
        Activity leaving = Robolectric.buildActivity(GestureCodeInputActivity.class, flow).setup().get();
        leaving.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        assertFalse(AppSessionManager.getInstance().isLogin(leaving));
        assertEquals(LoginWithAccountActivity.class.getName(), startedBy(leaving));
    }

    @Test
    public void theSavedGestureUnlocksTheAppAtStart() {
        // With a login and an enabled, saved gesture, starting the main screen launches the lock
        // screen.
        AppSessionManager.getInstance().saveLogin(BaseApplication.appContext, new com.selnotro.atwork.infrastructure.model.user.UserInfo(), "t");
        settings.saveGestureCode(BaseApplication.appContext, "14789");
        settings.setGestureCodeEnabled(BaseApplication.appContext, true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(GestureCodeLockActivity.class.getName(), lock.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(GestureCodeLockActivity.class, lock).setup().get();
        // At start the lock hides its title bar, and back does not dismiss it.
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar_common).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A prefix of the saved pattern is rejected; only the exact sequence unlocks.
        draw(activity, "1478");
        assertEquals(activity.getString(R.string.input_gesture_coed_wrong), tip(activity));
        assertFalse(activity.isFinishing());
        draw(activity, "14789");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // A successful unlock also clears the global flag that marks the lock as showing.
        assertFalse(AppRuntimeFlags.sGestureLockShowing);
    }

    @Test
    public void theOldGestureIsCheckedBeforeChangingOrTurningOff() {
        settings.saveGestureCode(BaseApplication.appContext, "14789");
        // A lock screen carrying a route class checks the old gesture first and then starts that
        // class.
        Intent modify = GestureCodeLockActivity.newIntent(BaseApplication.appContext).putExtra("action_route_class", GestureCodeInputActivity.class);
        Activity activity = Robolectric.buildActivity(GestureCodeLockActivity.class, modify).setup().get();
        draw(activity, "14789");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureCodeInputActivity.class.getName(), next.getComponent().getClassName());
        // The route leads to the input screen in mode 0 to record the new gesture, and the lock
        // screen closes.
        assertEquals(0, next.getIntExtra("DATA_MODE", -1));
        assertTrue(activity.isFinishing());

        Intent off = GestureCodeLockActivity.newIntent(BaseApplication.appContext).putExtra("action_close_switch", 1);
        Activity closing = Robolectric.buildActivity(GestureCodeLockActivity.class, off).setup().get();
        // In switch-off mode the title bar is visible, and its back button simply finishes the
        // screen.
        assertEquals(View.VISIBLE, closing.findViewById(R.id.title_bar_common).getVisibility());
        closing.findViewById(R.id.title_bar_common_back).performClick();
        assertTrue(closing.isFinishing());
    }

    @Test
    public void theAccountPasswordUnlocksInsteadOfTheGesture() throws Exception {
        ReplacementServer server = TestSession.startServer();
        try {
            TestSession.signIn("alice", "alice123");
            Intent off = GestureCodeLockActivity.newIntent(BaseApplication.appContext).putExtra("action_close_switch", 1);
            Activity activity = Robolectric.buildActivity(GestureCodeLockActivity.class, off).setup().get();

            // The password link swaps the lock view (made INVISIBLE, not GONE) for the password
            // panel.
            activity.findViewById(R.id.tv_login).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_login).getVisibility());
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.lock_9_view).getVisibility());
            EditText password = activity.findViewById(R.id.et_login_input);
            password.setText("nope");
            // The submit button shows once some text has been typed.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_login_click).getVisibility());

            activity.findViewById(R.id.tv_login_click).performClick();
            // The password check completes after the click returns, so the test polls for the
            // wrong-password tip; the screen stays open.
            Waiter.until(() -> tip(activity).equals(activity.getString(R.string.input_login_pw_wrong)));
            assertFalse(activity.isFinishing());

            password.setText("alice123");
            activity.findViewById(R.id.tv_login_click).performClick();
            // The correct account password finishes the screen with OK instead of a gesture.
            Waiter.until(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        } finally {
            server.stop();
        }
    }
}
