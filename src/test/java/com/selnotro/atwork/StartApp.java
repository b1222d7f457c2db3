package com.selnotro.atwork;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.testing.Waiter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the replacement server, launches the
 * launcher activity as Android would, signs in as a seed user through the sign-in screen and prints
 * the texts that each reached screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 takes any free port.
        ReplacementServer server = ReplacementServer.start(0);
        // Set before any activity so that every request goes to the replacement server.
        UrlConstantManager.getInstance().setBaseUrl(server.getBaseUrl());
        try {
            // With no one signed in, the launcher starts the sign-in screen.
            Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            LoginWithAccountActivity login = Robolectric.buildActivity(LoginWithAccountActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            show(login);
            ((EditText) login.findViewById(R.id.login_account)).setText("alice");
            ((EditText) login.findViewById(R.id.login_password)).setText("alice123");
            login.findViewById(R.id.login_button).performClick();
            // Sign-in answers off the main thread; the screen finishes once it is done.
            Waiter.until(login::isFinishing);
            // The seed domain offers the screen lock at sign-in: skip it.
            Activity gesture = Robolectric.buildActivity(GestureCodeInputActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
            show(gesture);
            // The title bar's right text skips the lock.
            gesture.findViewById(R.id.title_bar_common_right_text).performClick();
            Activity home = Robolectric.buildActivity(MainActivity.class, shadowOf(gesture).getNextStartedActivity()).setup().get();
            // The apps tab fills itself from the server: the org name, then the apps.
            Waiter.until(() -> collectTexts(home.findViewById(R.id.apps_list), new ArrayList<>()).size() > 1);
            show(home);
        } finally {
            // Runs even when a step throws, so the port is freed.
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (CharSequence text : collectTexts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("  " + text);
        }
    }

    static List<CharSequence> collectTexts(View view, List<CharSequence> texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText());
        }
        // Checked before ViewGroup: an AdapterView is a ViewGroup whose children are only the rows
        // on screen.
        if (view instanceof AdapterView) {
            // A list: all its rows, as it shows them on scrolling.
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // getView with no recycled view builds each row fresh, off-screen rows included.
                collectTexts(list.getAdapter().getView(i, null, list), texts);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }
}
