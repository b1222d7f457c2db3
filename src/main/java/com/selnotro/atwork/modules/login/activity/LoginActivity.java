package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;

/**
 * The sign-in landing page that {@code AppState.useLoginPage} chooses; it signs in as
 * {@link LoginWithAccountActivity} does.
 */
public class LoginActivity extends LoginWithAccountActivity {

    public static Intent newIntent(Context context, boolean afterLogout) {
        // The intent names only this subclass, which signs in with the parent's code.
        return new Intent(context, LoginActivity.class);
    }
}
