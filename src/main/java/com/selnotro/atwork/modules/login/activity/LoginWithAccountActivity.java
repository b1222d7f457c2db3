package com.selnotro.atwork.modules.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.appservice.AppConfigLoader;
import com.selnotro.atwork.api.sdk.auth.LoginResponseJson;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.store.DomainSettingsManager;
import com.selnotro.atwork.modules.login.util.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;

/**
 * Sign-in with an account and its password. A user still on the initial password is asked for a
 * new one first.
 */
public class LoginWithAccountActivity extends FragmentActivity {

    private EditText mAccountView;
    private EditText mPasswordView;
    private TextView mErrorTipView;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginWithAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_account);
        mAccountView = findViewById(R.id.login_account);
        mPasswordView = findViewById(R.id.login_password);
        mErrorTipView = findViewById(R.id.login_error_tip);
        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mErrorTipView.setText(R.string.login_input_empty);
            return;
        }
        mErrorTipView.setText(null);
        new AuthApi(this).login(account, password, new AuthApi.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResponseJson response) {
                AppSessionManager.getInstance().saveLogin(LoginWithAccountActivity.this, response.result.mUser, response.result.mAccessToken);
                if (AppState.savePasswordEnabled) {
                    AppSessionManager.getInstance().savePassword(LoginWithAccountActivity.this, password);
                }
                OrganizationSettingsHelper.getInstance().setOrganizationSettingsMap(LoginWithAccountActivity.this, response.result.mOrganizationSettings);
                DomainSettingsManager.getInstance().saveDomainSettings(LoginWithAccountActivity.this, response.result.mDomainSettings);
                AppConfigLoader.getInstance().fetchRemoteConfig(LoginWithAccountActivity.this);
                if (response.result.mInitPassword) {
                    startActivity(ChangePasswordActivity.newIntent(LoginWithAccountActivity.this,
                            ChangePasswordActivity.ChangePasswordMode.INIT_CHANGE, password, false));
                    finish();
                } else {
                    LoginHelper.handleLoginSuccess(LoginWithAccountActivity.this, false);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mErrorTipView.setText(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_failed) : errorMsg);
            }
        });
    }
}
