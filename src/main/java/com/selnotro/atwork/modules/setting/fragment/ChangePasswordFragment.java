/*
 * Lets the user set a new account password, in one of two modes taken from the fragment arguments.
 * The default mode asks for the old password and just closes on success; any other mode hides the
 * old-password row and finishes login instead. Text watchers copy the three inputs into fields and
 * tint the title-bar save text. submitPassword checks those values in a fixed order before
 * requestChangePassword calls the user API. The server's answer then decides whether the new token
 * is saved or the user is logged out to the account login screen.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.ScreenLockState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.util.LoginHelper;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ToastUtil;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "ChangePasswordFragment";

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView rightText;
    private TextView initTipView;
    private TextView commitButton;
    private RelativeLayout oldPasswordLayout;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private TextView strengthTipView;

    private LoadingDialog loadingDialog;

    /**
     * Holds the old password from the arguments or, once typed, whatever the old-password watcher
     * last saw; submitPassword sends this field rather than reading the edit box.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    /**
     * Starts as true, but initArguments overwrites it whenever arguments exist, and
     * Bundle.getBoolean returns false when the key is absent.
     */
    private boolean userLoginBefore = true;
    /**
     * Stays DEFAULT unless the arguments supply a mode. Every branch in this class compares only
     * against DEFAULT, so any other value, including null from a missing key, takes the
     * non-default path.
     */
    private ChangePasswordActivity.ChangePasswordMode mode = ChangePasswordActivity.ChangePasswordMode.DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters: the listeners dereference the bound view fields, and
        // refreshTitleAndButtons needs the mode that initArguments has just read.
        setListeners();
        initArguments();
        refreshTitleAndButtons();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void initArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mode = (ChangePasswordActivity.ChangePasswordMode) bundle.getSerializable("DATA_MODE");
            oldPassword = bundle.getString("DATA_OLD_PWD");
            userLoginBefore = bundle.getBoolean("DATA_USER_LOGIN_BEFORE");
        }
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_common_title);
        rightText = (TextView) view.findViewById(R.id.title_bar_common_right_text);
        initTipView = (TextView) view.findViewById(R.id.tv_init_change_pwd_tip);
        commitButton = (TextView) view.findViewById(R.id.tv_commit_pwd);
        oldPasswordLayout = (RelativeLayout) view.findViewById(R.id.rl_setting_old_password_view);
        oldPasswordEdit = (EditText) view.findViewById(R.id.change_password_old_password);
        newPasswordEdit = (EditText) view.findViewById(R.id.change_password_new_password);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.change_password_confirm_new_password);
        strengthTipView = (TextView) view.findViewById(R.id.tv_pwd_strength_tip);
    }

    private void refreshTitleAndButtons() {
        mTvTitle.setText(getString(R.string.change_password));

        // Default mode shows the old-password row and starts the save text gray; the watchers turn
        // it black once all three fields hold text.
        if (ChangePasswordActivity.ChangePasswordMode.DEFAULT == mode) {
            initTipView.setVisibility(View.GONE);
            oldPasswordLayout.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
        } else {
            initTipView.setVisibility(View.VISIBLE);
            oldPasswordLayout.setVisibility(View.GONE);
            updateRightButtonForMode();
        }

        // 密码规则文字
        strengthTipView.setText(getPasswordStrengthTip());
    }

    /**
     * Only used outside default mode. With screen lock enabled, the title-bar text becomes a skip
     * action and the separate commit button submits; otherwise the title-bar text saves and the
     * commit button is hidden.
     */
    private void updateRightButtonForMode() {
        if (ScreenLockState.ENABLED == AccountManager.getInstance().getScreenLockState()) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.over_jump));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.save));
            rightText.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
            commitButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit_pwd:
                submitPassword();
                break;

            case R.id.title_bar_common_right_text:
                // Skipping is only offered in INIT_CHANGE with screen lock on. The login status is
                // reset and login completes without changing the password.
                if ((ChangePasswordActivity.ChangePasswordMode.INIT_CHANGE == mode) && (ScreenLockState.ENABLED == AccountManager.getInstance().getScreenLockState())) {
                    resetLoginStatus();

                    LoginHelper.handleLoginSuccess(getActivity(), userLoginBefore);
                    finishScreen(false);
                } else {
                    submitPassword();
                }
                break;

            case R.id.title_bar_common_back:
                onBackPressed();
                break;
        }
    }


    /**
     * 提交密码
     */
    private void submitPassword() {
        // Read from the field, not from oldPasswordEdit, so outside default mode it is the value
        // passed in the arguments.
        String oldText = oldPassword;
        String newText = newPasswordEdit.getText().toString();
        String confirmText = confirmPasswordEdit.getText().toString();

        // 旧密码为空
        if ((ScreenLockState.DISABLED == AccountManager.getInstance().getScreenLockState()) && TextUtils.isEmpty(oldText)) {
            ToastUtil.showToast(getString(R.string.please_input_old_password));
            return;
        }

        // 新密码为空
        if (TextUtils.isEmpty(newText)) {
            ToastUtil.showToast(getString(R.string.please_input_new_password));
            return;
        }

        // 确认密码为空
        if (TextUtils.isEmpty(confirmText)) {
            ToastUtil.showToast(getString(R.string.please_input_confirm_password));
            return;
        }

        // 新密码与确认密码不一致
        if (!confirmText.equals(newText)) {
            ToastUtil.showToast(getString(R.string.new_not_equal_confirm));
            return;
        }

        // 校验密码规则
        if (!isPasswordValid(confirmText)) {
            ToastUtil.showToast(getString(getPasswordStrengthTip()));
            return;
        }

        // 新旧密码不能相同
        if (confirmText.equals(oldText)) {
            ToastUtil.showToast(getString(R.string.new_pwd_and_old_pwd_are_not_the_same));
            return;
        }

        // Kept in a field so both API callbacks can dismiss it; it is shown only after every check
        // above has passed.
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show(R.string.changing_password);
        requestChangePassword(oldText, newText);
    }

    /**
     * Passes when any one regex matches. String.matches needs the whole password to match, not a
     * substring, and an empty regex array rejects every password.
     */
    private boolean isPasswordValid(String pwd) {
        String[] regexes = AccountManager.getInstance().getPasswordRegexes();
        for (String r : regexes) {
            if (pwd.matches(r)) {
                return true;
            }
        }
        return false;
    }

    private void requestChangePassword(final String oldText, final String newText) {
        UserApi.getInstance().modifyPassword(getActivity(), AppSessionManager.getInstance().getLoginUserId(getActivity()), oldText, newText, new ApiCallback2<ModifyPasswordResponse>() {
            @Override
            public void onSuccess(ModifyPasswordResponse response) {
                handleSuccess(response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Dismissed and cleared before the shared error handler reports the failure under
                // the change-password module.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                ErrorHandler.handleError(ErrorHandler.ErrorModule.ChangePwd, errorCode, errorMsg);
            }

            public void handleSuccess(ModifyPasswordResponse response) {
                loadingDialog.dismiss();

                // A non-empty logout flag overrides everything else: success is toasted and the
                // user is sent to login without the new token being saved.
                if (!StringUtil.isEmpty(AppState.pwdChangeLogoutFlag)) {
                    toast(R.string.chang_password_success);
                    logout();
                    return;
                }

                // A response with no token ends the session through logout. This branch does not
                // return, so the success toast below still follows.
                if (response.mLoginToken == null) {
                    logout();
                } else {
                    saveLoginToken(response, newText);

                    // Default mode just closes the screen. Other modes reset the organization
                    // status the same way the skip action does, then run the normal login
                    // completion.
                    if (ChangePasswordActivity.ChangePasswordMode.DEFAULT == mode) {
                        finish();
                    } else {
                        resetLoginStatus();
                        LoginHelper.handleLoginSuccess(mActivity, userLoginBefore);
                        finishScreen(false);
                    }
                }

                toast(R.string.chang_password_success);
            }
        });
    }

    private void resetLoginStatus() {
        OrganizationSettingsHelper.getInstance().updateStatus(mActivity, -1);
    }

    /**
     * The token is always stored; the new password is kept only when password saving is enabled in
     * AppState.
     */
    public void saveLoginToken(ModifyPasswordResponse response, String pwd) {
        response.saveToken(AtworkApplication.appContext);
        if (AppState.savePasswordEnabled) {
            AppSessionManager.getInstance().savePassword(AtworkApplication.appContext, pwd);
        }
    }

    /**
     * WEAK and STRONG map to their own tips; any other value, including null, falls through to the
     * middle tip.
     */
    private int getPasswordStrengthTip() {
        if (PasswordStrength.WEAK == AccountManager.getInstance().getPasswordStrength()) {
            return R.string.pwd_weak_level_tip;
        }
        else if (PasswordStrength.STRONG == AccountManager.getInstance().getPasswordStrength()) {
            return R.string.pwd_strong_level_tip;
        }

        return R.string.pwd_middle_level_tip;
    }

    /**
     * Clears app data, opens the account login screen and finishes the host activity rather than
     * just this fragment.
     */
    private void logout() {
        AtworkApplication.clearData();
        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // Each watcher copies its field into the matching String and grays the title-bar text when
        // that field empties. updateSubmitButtonColor only ever turns the text black, so graying
        // happens here.
        oldPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPassword = s.toString();
                if (StringUtil.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSubmitButtonColor();
            }
        });
        newPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPassword = s.toString();
                if (StringUtil.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSubmitButtonColor();
            }
        });
        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPassword = s.toString();
                if (StringUtil.isEmpty(s.toString())) {
                    rightText.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
                }

                updateSubmitButtonColor();
            }
        });
    }

    /**
     * Turns the text black only when the old, new and confirm values are all non-empty. Outside
     * default mode the old-password edit is hidden, so this depends on the old password from the
     * arguments; if none was given, the text never turns black.
     */
    private void updateSubmitButtonColor() {
        if (!StringUtil.isEmpty(oldPassword) && !StringUtil.isEmpty(newPassword) && !StringUtil.isEmpty(confirmPassword)) {
            rightText.setTextColor(getResources().getColor(R.color.common_item_black));
        }
    }

    @Override
    public void refreshViews() {
        refreshTitleAndButtons();
    }

    @Override
    protected boolean onBackPressed() {
        // Default mode simply finishes; other modes can only be left by confirming a logout.
        // Returns false in both cases.
        if (ChangePasswordActivity.ChangePasswordMode.DEFAULT == mode) {
            finish();
        } else {
            new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE).setContent(R.string.ask_sure_to_log_out).setConfirmListener(dialog -> logout()).show();
        }
        return false;
    }
}
