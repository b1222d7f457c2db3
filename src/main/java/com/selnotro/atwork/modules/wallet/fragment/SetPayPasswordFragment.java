/*
 * Sets the six-digit wallet pay password in INIT mode or resets it in FIND mode, with the mode and
 * a mobile number read from the fragment arguments. In INIT mode only the two password fields are
 * shown, and the request uses the mobile passed in the arguments. In FIND mode, mobile and
 * secure-code inputs also appear, and the reset request sends the code with the new password. Text
 * watchers enable confirm only when the required fields are non-empty, while the click handler
 * checks that the passwords match and are six characters. Sending a code starts the same 60-second
 * countdown, with ticks posted to the UI thread and the scheduler shut down in onDestroy.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.PayPasswordRequestBuilder;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletInfoRequestBuilder;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.chat.item.InputValidator;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletRequests;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ViewUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SetPayPasswordFragment extends BaseFragment {

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView confirmButton;

    private InputInfoEditText newPasswordInput;
    private InputInfoEditText confirmPasswordInput;

    private InputInfoEditText mobileInput;
    private RelativeLayout secureCodeLayout;
    private EditText secureCodeInput;
    private View secureCodeLine;
    private TextView sendCodeButton;

    private LoadingDialog loadingDialog;
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private int countdownSeconds; // 倒计时秒数
    /**
     * Non-null only while the resend countdown runs; the final tick clears it.
     */
    private ScheduledFuture countdownTask;

    /**
     * Stays at Java's default 0 when there are no arguments, which matches a mode only if one of
     * the mode constants is 0.
     */
    private int mode;
    /**
     * Mobile from the arguments, used only by the INIT request; it stays null if the arguments do
     * not carry it.
     */
    private String mobile;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forced_set_pay_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupListeners needs the view fields bound by initViews. updateViewsForMode runs after
        // readArguments because both it and updateConfirmState branch on mode.
        setupListeners();
        readArguments();
        updateViewsForMode();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        confirmButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        newPasswordInput = (InputInfoEditText) rootView.findViewById(R.id.et_input_password);
        confirmPasswordInput = (InputInfoEditText) rootView.findViewById(R.id.et_input_password_again);
        mobileInput = (InputInfoEditText) rootView.findViewById(R.id.et_input_mobile);
        secureCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_input_secure_code);
        secureCodeInput = (EditText) rootView.findViewById(R.id.et_input_secure_code);
        secureCodeLine = rootView.findViewById(R.id.v_line_bottom_secure_code);
        sendCodeButton = (TextView) rootView.findViewById(R.id.tv_send_secure_code);
        
        loadingDialog = new LoadingDialog(getActivity());
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackPressed());

        confirmButton.setOnClickListener(v -> {
            // The mismatch check runs before the length check, so "123456" against "12345" shows
            // the mismatch toast, not the six-digit tip.
            if (!newPasswordInput.getText().equalsIgnoreCase(confirmPasswordInput.getText())) {
                toast(R.string.new_pwd_input_different);
                return;
            }

            // Once the two passwords match ignoring case, checking the confirm field's length also
            // covers the first field.
            if (6 != confirmPasswordInput.getText().length()) {
                toast(R.string.please_set_6_digit_password_tip);
                return;
            }

            // Any mode other than INIT or FIND passes validation but sends nothing.
            if (WalletForcedSetPayPasswordActivity.SetPayPasswordMode.INIT == mode) {
                setNewPayPassword();
            } else if (WalletForcedSetPayPasswordActivity.SetPayPasswordMode.FIND == mode) {
                resetPayPassword();
            }
        });


        // The watchers on all four inputs recompute confirm; the mobile one also refreshes the
        // send button.
        newPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileInput.setInputTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
                updateSendButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        secureCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
            }
        });

        secureCodeInput.setOnFocusChangeListener((v, hasFocus) -> ViewUtils.updateFocusLine(secureCodeLine, hasFocus));

        sendCodeButton.setOnClickListener(v -> {
            // This guard is what blocks a resend during the countdown, because
            // updateSendButtonState re-enables the button whenever the mobile text changes.
            if (isCountingDown()) {
                return;
            }

            // This local variable shadows the mobile field; the code is sent to the number typed
            // here, not to the one from the arguments.
            String mobile = mobileInput.getText();
            if (!InputValidator.getInstance().isValidMobile(mobile)) {
                toast(R.string.input_mobile_format_warn);
                return;
            }

            loadingDialog.show();
            WalletRequests.sendSecureCode(mobile, new ApiCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    toast(R.string.secure_code_sent_successfully);
                    // The countdown starts only after the server accepts the send, so a failed
                    // request can be retried at once.
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                    loadingDialog.dismiss();
                }
            });
        });

    }
    private boolean isCountingDown() {
        return countdownTask != null;
    }

    /**
     * Worked example: the button shows "60s", then a tick every 1000 ms after a first 1000 ms
     * delay lowers it to 0. At 0 it shows the resend text, is enabled again, and the task is
     * cancelled and cleared.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        sendCodeButton.setText(countdownSeconds + "s");
        sendCodeButton.setAlpha(0.5f);
        sendCodeButton.setEnabled(false);
        countdownTask = scheduler.scheduleAtFixedRate(() -> sendCodeButton.post(() -> {
            countdownSeconds--;
            sendCodeButton.setText(countdownSeconds + "s");
            if (countdownSeconds == 0) {
                sendCodeButton.setText(R.string.re_send_secure_code);
                sendCodeButton.setAlpha(1.0f);
                sendCodeButton.setEnabled(true);
                countdownTask.cancel(true);
                countdownTask = null;
            }
        }), 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private void setNewPayPassword() {
        loadingDialog.show();
        // Uses the mobile field from the arguments because in INIT mode the mobile input is hidden
        // and empty.
        PayPasswordRequestBuilder builder = PayPasswordRequestBuilder.create().withMobile(mobile).withPassword(confirmPasswordInput.getText());
        WalletRequests.setPayPassword(builder, new ApiCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }

    private void resetPayPassword() {
        loadingDialog.show();
        // In FIND mode the typed, or prefilled, mobile and the secure code go in the builder, and
        // the new password is passed separately.
        WalletInfoRequestBuilder builder = WalletInfoRequestBuilder.create()
                .withMobile(mobileInput.getText())
                .withSecureCode(secureCodeInput.getText().toString());
        WalletRequests.resetPayPassword(confirmPasswordInput.getText(), builder, new ApiCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toast(R.string.setting_success);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
            }
        });
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt(WalletForcedSetPayPasswordActivity.EXTRA_MODE, WalletForcedSetPayPasswordActivity.SetPayPasswordMode.INIT);
            mobile = arguments.getString(WalletForcedSetPayPasswordActivity.EXTRA_MOBILE);
        }
    }

    private void updateViewsForMode() {
        if (WalletForcedSetPayPasswordActivity.SetPayPasswordMode.INIT == mode) {
            mTvTitle.setText(R.string.set_pay_password);

            mobileInput.setVisibility(View.GONE);
            secureCodeLayout.setVisibility(View.GONE);
        } else if (WalletForcedSetPayPasswordActivity.SetPayPasswordMode.FIND == mode) {
            mTvTitle.setText(R.string.find_pay_password);

            WalletInfo walletInfo = OrganizationSettingsHelper.getInstance().getWalletInfo(getActivity());
            // When a cached mobile exists, it is filled in and locked with its clear icon hidden,
            // and focus moves to the code field. Without one, the user types the mobile and can
            // edit it.
            if (null != walletInfo && !StringUtil.isEmpty(walletInfo.mobile)) {
                mobileInput.getEtInput().setText(walletInfo.mobile);
                mobileInput.getEtInput().setEnabled(false);
                mobileInput.getIvCancel().setVisibility(View.GONE);

                secureCodeInput.requestFocus();
            }

            mobileInput.setVisibility(View.VISIBLE);
            secureCodeLayout.setVisibility(View.VISIBLE);
        }

        confirmButton.setText(R.string.done);
        confirmButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        confirmButton.setVisibility(View.VISIBLE);

        // Both password fields use the numeric password keyboard; this sets the keyboard only, and
        // the six-character rule is enforced on confirm.
        newPasswordInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmPasswordInput.setPasswordInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);

        // Called once the mode is known, so confirm starts disabled with FIND's extra requirements
        // applied.
        updateConfirmState();
    }

    private void updateSendButtonState() {
        if (!StringUtil.isEmpty(mobileInput.getText())) {
            sendCodeButton.setAlpha(1f);
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setAlpha(0.5f);
            sendCodeButton.setEnabled(false);
        }
    }

    /**
     * Confirm is enabled only when both passwords are non-empty and, in FIND mode, the mobile and
     * secure code are non-empty as well. Each failing check returns early with half alpha and the
     * button disabled.
     */
    private void updateConfirmState() {
        if (StringUtil.isEmpty(newPasswordInput.getText())) {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
            return;
        }

        if (StringUtil.isEmpty(confirmPasswordInput.getText())) {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
            return;
        }

        if (WalletForcedSetPayPasswordActivity.SetPayPasswordMode.FIND == mode) {
            if (StringUtil.isEmpty(mobileInput.getText())) {
                confirmButton.setAlpha(0.5f);
                confirmButton.setEnabled(false);
                return;
            }

            if (StringUtil.isEmpty(secureCodeInput.getText().toString())) {
                confirmButton.setAlpha(0.5f);
                confirmButton.setEnabled(false);
                return;
            }
        }

        confirmButton.setAlpha(1f);
        confirmButton.setEnabled(true);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no further ticks are scheduled once the fragment is
        // destroyed.
        scheduler.shutdownNow();
    }
}
