/*
 * Robolectric tests of the launcher activity's two starts. With a saved sign-in, it reaches
 * RESUMED and shows its title. With none, it starts the sign-in screen and finishes itself.
 */
package com.selnotro.atwork;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theLauncherShowsHomeToASignedInUser() {
        UserInfo user = new UserInfo();
        user.mUserId = "u001";
        // The saved sign-in is the only setup that separates this test from the next one.
        AppSessionManager.getInstance().saveLogin(BaseApplication.appContext, user, "token");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The application Robolectric created is the app's own class, and appContext is that same
        // object.
        assertTrue(BaseApplication.application instanceof AtworkApplication);
        assertSame(BaseApplication.application, BaseApplication.appContext);
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals("Atwork", ((TextView) activity.findViewById(R.id.main_title)).getText().toString());
    }

    @Test
    public void theLauncherOpensSignInWhenNobodyIsSignedIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The intent the launcher started during setup, read back from the shadow without starting
        // that activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWithAccountActivity.class.getName(), next.getComponent().getClassName());
        // The launcher finishes itself, so it does not stay behind the sign-in screen.
        assertTrue(activity.isFinishing());
    }
}
