/*
 * Exercises the settings pages under Robolectric with no server. The tests cover the menu's
 * navigation and sign-out, the language page, the notification switches and each page's back
 * button. Tests change the static AppState fields and the VoipManager meeting, and tearDown resets
 * all three so that later tests start from the defaults. startedBy reads each activity's next
 * started intent and consumes it, which keeps one check from seeing another's start.
 */
package com.selnotro.atwork.modules.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.utils.language.LocaleHelper;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void tearDown() {
        // With an empty url, menu position 1 opens the in-app change-password page; a non-empty
        // one opens a web page instead.
        AppState.changePasswordUrl = "";
        AppState.useLoginPage = false;
        // Without this, a meeting set by the sign-out test would remain for later tests.
        VoipManager.getInstance().setMeetingInfo(null);
    }

    /**
     * Returns the class name of the next activity that the given one started, or null if there is
     * none; each call pops that intent from Robolectric's queue, so two calls in a row see
     * different starts.
     */
    private static String startedBy(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return null == intent ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachMenuEntryOpensItsPage() {
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.setting_list);
        // The order must match list positions 0 to 4; a reordered menu fails here.
        Class<?>[] pages = {MessagePushSettingActivity.class, ChangePasswordActivity.class, GestureCodeManagerActivity.class,
                LanguageSettingActivity.class, TextSizeSettingActivity.class};
        for (int i = 0; i < pages.length; i++) {
            // A null view is enough for the list's item click listener; position and id both equal
            // i.
            list.performItemClick(null, i, i);
            assertEquals(pages[i].getName(), startedBy(activity));
        }

        // Any non-empty url reroutes position 1 to WebViewActivity; tearDown clears it afterwards.
        AppState.changePasswordUrl = "http://127.0.0.1/password";
        list.performItemClick(null, 1, 1);
        assertEquals(WebViewActivity.class.getName(), startedBy(activity));
    }

    @Test
    public void logOutLeavesTheMeetingClearsTheSessionAndOpensSignIn() {
        // A saved session and an active meeting give the sign-out something to clear; the empty
        // UserInfo is enough for isLogin.
        AppSessionManager.getInstance().saveLogin(BaseApplication.appContext, new com.selnotro.atwork.infrastructure.model.user.UserInfo(), "token");
        VoipManager.getInstance().setMeetingInfo(new VoipManager.MeetingInfo("m1"));
        Activity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.setting_logout_tv).performClick();
        // Advances the main looper's clock by 100 ms, so that work posted or delayed by the
        // sign-out runs before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertNull(VoipManager.getInstance().getMeetingInfo());
        assertFalse(AppSessionManager.getInstance().isLogin(activity));
        assertEquals(LoginWithAccountActivity.class.getName(), startedBy(activity));
        // The settings page reports RESULT_OK to its caller as it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // With useLoginPage set, sign-out opens LoginActivity instead of LoginWithAccountActivity.
        AppState.useLoginPage = true;
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        again.findViewById(R.id.setting_logout_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), startedBy(again));
    }

    @Test
    public void theChosenLanguageIsSavedAppliedAndHomeRestarts() {
        Activity activity = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
        RecyclerView languages = activity.findViewById(R.id.rw_language_setting);
        // Lets the RecyclerView bind and lay out its rows; without it, getChildAt(3) would find no
        // child.
        shadowOf(Looper.getMainLooper()).idle();

        // The fourth row; the assertions below expect it to store 2 as the selected language and
        // to apply Locale.ENGLISH to the application's resources.
        languages.getChildAt(3).performClick();
        activity.findViewById(R.id.title_bar_common_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(2, LocaleHelper.getSelectedLanguage(activity));
        assertEquals(Locale.ENGLISH, BaseApplication.appContext.getResources().getConfiguration().getLocales().get(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The mask checks only that CLEAR_TOP is among the flags; other flags may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        activity.onBackPressed();
        // After a save the page ignores back, so it is not finishing.
        assertFalse("back is ignored after a save", activity.isFinishing());
    }

    @Test
    public void noticeOffHidesAndTurnsOffVoiceAndShake() {
        Activity activity = Robolectric.buildActivity(MessagePushSettingActivity.class).setup().get();
        WorkplusSwitchCompat notice = activity.findViewById(R.id.push_setting_notice_switch_btn);
        WorkplusSwitchCompat voice = activity.findViewById(R.id.push_setting_voice_switch_btn);
        OrganizationSettingsHelper settings = OrganizationSettingsHelper.getInstance();
        // Both switches start on in a fresh test.
        assertTrue(notice.isChecked() && voice.isChecked());

        // Turning notices off also turns the stored voice and shake settings off, unchecks voice
        // and hides both rows.
        notice.performClick();
        assertFalse(settings.isNoticeEnabled(activity));
        assertFalse(settings.isVoiceEnabled(activity));
        assertFalse(settings.isShakeEnabled(activity));
        assertFalse(voice.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_push_setting_shake_container).getVisibility());

        // Turning notices on again shows the voice row but does not restore voice or shake; each
        // must be turned on by itself.
        notice.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_push_setting_voice_container).getVisibility());
        voice.performClick();
        assertTrue(settings.isVoiceEnabled(activity));
        assertFalse(settings.isShakeEnabled(activity));

        // A new instance reads the stored values, so the switches show voice on and shake off.
        Activity reopened = Robolectric.buildActivity(MessagePushSettingActivity.class).setup().get();
        assertTrue(((WorkplusSwitchCompat) reopened.findViewById(R.id.push_setting_voice_switch_btn)).isChecked());
        assertFalse(((WorkplusSwitchCompat) reopened.findViewById(R.id.push_setting_shake_switch_btn)).isChecked());
    }

    @Test
    public void backFinishesEachPage() {
        // Each page is built without an intent; the title bar's back button must finish every one
        // of them.
        Class<?>[] pages = {SettingActivity.class, MessagePushSettingActivity.class, LanguageSettingActivity.class,
                ChangePasswordActivity.class, TextSizeSettingActivity.class};
        for (Class<?> page : pages) {
            // The cast is needed because buildActivity takes a Class of an Activity subtype, not
            // Class<?>.
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) page).setup().get();
            activity.findViewById(R.id.title_bar_common_back).performClick();
            assertTrue(page.getSimpleName(), activity.isFinishing());
        }
    }
}
