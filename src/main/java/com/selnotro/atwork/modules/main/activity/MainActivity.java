package com.selnotro.atwork.modules.main.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;

/**
 * The launcher: the home frame that hosts the home page. With nobody signed in it opens the
 * sign-in page instead.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSessionManager.getInstance().isLogin(this)) {
            startActivity(LoginWithAccountActivity.newIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
    }
}
