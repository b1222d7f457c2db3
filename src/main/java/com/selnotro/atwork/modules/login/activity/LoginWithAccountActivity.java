/*
 * Takes an account and password, signs in through AuthApi, and on success stores the session, the
 * organization and domain settings and, if enabled, the password. It then starts a remote config
 * fetch. It syncs organizations and employees, then fetches the employees of each organization,
 * counting answers until all are in. Only after that does next either open the initial password
 * change or hand over to LoginHelper. A sign-in failure only shows an error; a sync failure still
 * goes on to next.
 */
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
import com.selnotro.atwork.api.sdk.organization.OrganizationCallbacks;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.OrganizationManager;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.biz.manager.EmployeeDataManager;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.store.DomainSettingsManager;
import com.selnotro.atwork.modules.login.util.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;

import java.util.List;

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
        // The account is trimmed but the password is not, so spaces stay part of the password.
        String account = mAccountView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        // An account of spaces only is empty after the trim and is refused.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            mErrorTipView.setText(R.string.login_input_empty);
            return;
        }
        // Clears any earlier error before the new request.
        mErrorTipView.setText(null);
        new AuthApi(this).login(account, password, new AuthApi.LoginCallback() {
            @Override
            public void onLoginSuccess(LoginResponseJson response) {
                AppSessionManager.getInstance().saveLogin(LoginWithAccountActivity.this, response.result.mUser, response.result.mAccessToken);
                // The plain password is kept only when AppState.savePasswordEnabled is set.
                if (AppState.savePasswordEnabled) {
                    AppSessionManager.getInstance().savePassword(LoginWithAccountActivity.this, password);
                }
                OrganizationSettingsHelper.getInstance().setOrganizationSettingsMap(LoginWithAccountActivity.this, response.result.mOrganizationSettings);
                DomainSettingsManager.getInstance().saveDomainSettings(LoginWithAccountActivity.this, response.result.mDomainSettings);
                AppConfigLoader.getInstance().fetchRemoteConfig(LoginWithAccountActivity.this);
                // The user's organizations and their employees are stored before the next page reads them.
                EmployeeSearchManager.getInstance().syncOrgAndEmployeesAsync(LoginWithAccountActivity.this, response.result.mUser.mDomainId, new EmployeeSearchManager.OrgEmployeeCallback() {
                    @Override
                    public void onLoaded(List<Organization> organizations, List<Employee> employees) {
                        // next runs only once every organization's employee fetch has answered.
                        syncColleagues(organizations, () -> next(response.result.mInitPassword, password));
                    }

                    @Override
                    public void onError() {
                        // A failed sync does not block sign-in; next runs without the colleagues
                        // being stored.
                        next(response.result.mInitPassword, password);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                mErrorTipView.setText(TextUtils.isEmpty(errorMsg) ? getString(R.string.login_failed) : errorMsg);
            }
        });
    }

    /**
     * Stores the employees of each of the organizations, then runs next.
     */
    private void syncColleagues(List<Organization> organizations, Runnable next) {
        // A one-element array lets the lambda change the count, because lambdas can capture only
        // effectively final locals.
        int[] pending = {organizations.size()};
        Runnable done = () -> {
            // Reaches zero only on the last answer. With three organizations, the first two calls
            // leave 2 and 1, and the third drops it to 0 and runs next once.
            if (0 == --pending[0]) {
                next.run();
            }
        };
        // With no organizations no callback would ever call done, so next runs here and the loop
        // below does nothing.
        if (organizations.isEmpty()) {
            next.run();
        }
        for (Organization organization : organizations) {
            OrganizationManager.getInstance().fetchEmployees(this, organization.mOrgCode, "-1", SearchOption.create(), new OrganizationCallbacks.EmployeeCallback() {
                @Override
                public void onSuccess(List<Employee> employees) {
                    EmployeeDataManager.getInstance().saveEmployees(employees);
                    done.run();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    // A failure counts as an answer too, so one failing organization does not hold
                    // up next; its employees are simply not stored.
                    done.run();
                }
            });
        }
    }

    /**
     * A user still on the initial password is asked for a new one; otherwise sign-in goes on.
     */
    private void next(boolean initPassword, String password) {
        if (initPassword) {
            // The password just typed is handed to the change page. Finishing keeps Back from
            // returning to this sign-in form.
            startActivity(ChangePasswordActivity.newIntent(this, ChangePasswordActivity.ChangePasswordMode.INIT_CHANGE, password, false));
            finish();
        } else {
            LoginHelper.handleLoginSuccess(this, false);
        }
    }
}
