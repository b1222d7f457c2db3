/*
 * Started with the chosen users' display names, and shows them comma-separated in one text view.
 */
package com.selnotro.atwork.modules.voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;

/**
 * The choice of a call's mode for the chosen users, in its plainest form: it names the users.
 */
public class VoipSelectModeActivity extends Activity {

    public static final String EXTRA_USER_NAMES = "EXTRA_USER_NAMES";

    public static Intent newIntent(Context context, ArrayList<User> users) {
        // Only the names go into the intent, so the page needs no User objects.
        ArrayList<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.getShowName());
        }
        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a context that is not an activity.
        return new Intent(context, VoipSelectModeActivity.class).putStringArrayListExtra(EXTRA_USER_NAMES, names).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        // Example: the two names x and y show as "x, y".
        view.setText(TextUtils.join(", ", getIntent().getStringArrayListExtra(EXTRA_USER_NAMES)));
        setContentView(view);
    }
}
