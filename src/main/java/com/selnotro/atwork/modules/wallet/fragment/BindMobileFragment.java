/*
 * Lets the user bind a mobile number to the wallet or replace the bound one, depending on an
 * integer mode read from the fragment arguments. The user types a number, requests a secure code
 * for it, and then confirms; the send button is locked for a 60-second countdown whose ticks come
 * from a one-thread scheduler and are posted back to the button's UI thread. In INIT mode, confirm
 * verifies the code and passes the returned token to the forced set-pay-password screen. In MODIFY
 * mode, confirm first collects the pay password in a dialog and then submits the new number with
 * it.
 */
package com.selnotro.atwork.modules.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletInfoRequestBuilder;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.chat.item.InputValidator;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletRequests;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.ViewUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BindMobileFragment extends BaseFragment {

    private ImageView backButton;
    private TextView mTvTitle;
    private TextView confirmButton;

    private TextView originalMobileLabel;
    private TextView originalMobile;
    private InputInfoEditText mobileInput;
    private EditText secureCodeInput;
    private TextView sendCodeButton;
    private View secureCodeLine;

    private LoadingDialog loadingDialog;
    /**
     * One-thread scheduler owned by this fragment; it drives only the countdown ticks and is shut
     * down in onDestroy.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Seconds left in the resend lock, from 60 down to 0; it is changed only inside runnables
     * posted to the button, so only the UI thread writes it.
     */
    private int countdownSeconds;
    /**
     * Non-null exactly while a countdown runs; isCountingDown reads it, and the final tick sets it
     * back to null.
     */
    private ScheduledFuture countdownTask;
    
    /**
     * Stays at Java's default 0 when the fragment has no arguments, which matches a mode only if
     * one of the mode constants is 0.
     */
    private int mode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_mobile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupListeners uses the view fields, so they must already be bound by initViews.
        // updateViewsForMode must run after readArguments because it branches on mode; the
        // listeners read mode only when clicked.
        setupListeners();
        readArguments();
        updateViewsForMode();
    }

    @Override
    protected void initViews(View rootView) {
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        confirmButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);
        originalMobileLabel = (TextView) rootView.findViewById(R.id.tv_mobile_original_label);
        originalMobile = (TextView) rootView.findViewById(R.id.tv_mobile_original);
        mobileInput = (InputInfoEditText) rootView.findViewById(R.id.et_input_mobile);
        secureCodeInput = (EditText) rootView.findViewById(R.id.et_input_secure_code);
        sendCodeButton = (TextView) rootView.findViewById(R.id.tv_send_secure_code);
        secureCodeLine = rootView.findViewById(R.id.v_bottom_line_secure_code);

        loadingDialog = new LoadingDialog(getActivity());
    }

    private void setupListeners() {
        backButton.setOnClickListener(v -> onBackPressed());


        // Changing the mobile affects both buttons, because confirm needs a mobile and a code,
        // while send needs only a mobile.
        mobileInput.setInputTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmState();
                updateSendButtonState();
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
            // This guard is what blocks a second request during the countdown, because
            // updateSendButtonState re-enables the button whenever the mobile text changes, even
            // in the middle of a countdown.
            if (isCountingDown()) {
                return;
            }

            String mobile = mobileInput.getText();
            // The format check runs here, not in the text watcher, so a malformed number still
            // enables the button and only fails on tap with a toast.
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
                    // The countdown starts only after a successful send, so a failed request can
                    // be retried at once.
                    startCountdown();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                    loadingDialog.dismiss();
                }
            });
        });

        confirmButton.setOnClickListener(v -> {
            // Any mode other than INIT or MODIFY makes confirm do nothing.
            if (WalletBindMobileActivity.BindMobileMode.INIT == mode) {
                bindMobile();
            } else if (WalletBindMobileActivity.BindMobileMode.MODIFY == mode){

                PayPasswordDialog payPasswordDialog = new PayPasswordDialog();
                // VERIFY mode with empty second and third arguments; the password comes back
                // through the listener below.
                payPasswordDialog.init(PayPasswordDialog.Mode.VERIFY, "", "");
                payPasswordDialog.setOnPasswordInputDoneListener(password -> {
                    // The dialog is closed before changeMobile shows the loading dialog, so the
                    // two are never shown together.
                    payPasswordDialog.dismiss();
                    changeMobile(password);
                });
                payPasswordDialog.show(getChildFragmentManager(), "inputPayPassword");
            }
        });


    }
    /**
     * Sends the new mobile and secure code together with the pay password the user just entered;
     * on success it reports the change and closes the screen, and on error the screen stays open
     * for another try.
     */
    private void changeMobile(String payPassword) {
        loadingDialog.show();

        final WalletInfoRequestBuilder builder = WalletInfoRequestBuilder.create()
                .withMobile(mobileInput.getText())
                .withSecureCode(secureCodeInput.getText().toString());
        WalletRequests.modifyMobile(payPassword, builder, new ApiCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                toastSuccess(R.string.change_mobile_successfully);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Verifies the secure code for a first binding; the token in the response is what allows the
     * next screen to set the initial pay password.
     */
    private void bindMobile() {
        loadingDialog.show();

        WalletInfoRequestBuilder builder = WalletInfoRequestBuilder.create()
                .withMobile(mobileInput.getText())
                .withSecureCode(secureCodeInput.getText().toString());
        WalletRequests.verifySecureCode(builder, new ApiCallback2<VerifyWalletMobileSecureCodeResponseJson>() {
            @Override
            public void onSuccess(VerifyWalletMobileSecureCodeResponseJson responseJson) {

                handleVerifyResult(responseJson);
            }

            public void handleVerifyResult(VerifyWalletMobileSecureCodeResponseJson responseJson) {
                // If the fragment has been detached by the time the response arrives, the result
                // is dropped rather than starting an activity from a detached fragment.
                if (isAdded()) {
                    loadingDialog.dismiss();
                    // The verification token travels to the set-password screen in INIT mode, and
                    // this screen finishes so that Back does not return to it.
                    Intent intent = WalletForcedSetPayPasswordActivity.createIntent(getActivity(), WalletForcedSetPayPasswordActivity.SetPayPasswordMode.INIT, responseJson.data.token);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.WalletSetInfo, errorCode, errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Worked example: the button shows "60s" right away; one second later the first tick shows
     * "59s", and after 60 ticks it reaches 0, shows the resend text, becomes enabled at full
     * alpha, and the task is cancelled.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        sendCodeButton.setText(countdownSeconds + "s");
        sendCodeButton.setAlpha(0.5f);
        sendCodeButton.setEnabled(false);
        // The first tick comes after a 1000 ms delay, then one every 1000 ms. The scheduler thread
        // only posts to the button, so the counter and the view change on the UI thread.
        countdownTask = scheduler.scheduleAtFixedRate(() -> sendCodeButton.post(() -> {
            countdownSeconds--;
            sendCodeButton.setText(countdownSeconds + "s");
            if (countdownSeconds == 0) {
                sendCodeButton.setText(R.string.re_send_secure_code);
                sendCodeButton.setAlpha(1.0f);
                sendCodeButton.setEnabled(true);
                // Cancelling stops further ticks, and setting the field to null makes
                // isCountingDown false, so the next tap can request a code again.
                countdownTask.cancel(true);
                countdownTask = null;
            }
        }), 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private boolean isCountingDown() {
        return countdownTask != null;
    }


    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getInt(WalletBindMobileActivity.EXTRA_MODE, WalletBindMobileActivity.BindMobileMode.INIT);
        }

    }

    private void updateViewsForMode() {
        if (WalletBindMobileActivity.BindMobileMode.INIT == mode) {
            mTvTitle.setText(R.string.bind_mobile);

            originalMobileLabel.setVisibility(View.GONE);
            originalMobile.setVisibility(View.GONE);

        } else if (WalletBindMobileActivity.BindMobileMode.MODIFY == mode) {
            mTvTitle.setText(R.string.change_mobile);

            // Cached wallet info from the settings helper; if it is null, the original-mobile view
            // keeps whatever text the layout gives it.
            WalletInfo walletInfo = OrganizationSettingsHelper.getInstance().getWalletInfo(getActivity());
            if (null != walletInfo) {
                originalMobile.setText(walletInfo.mobile);
            }

            originalMobileLabel.setVisibility(View.VISIBLE);
            originalMobile.setVisibility(View.VISIBLE);
        }

        // Confirm starts disabled at half alpha in both modes and stays so until
        // updateConfirmState sees both fields filled.
        confirmButton.setText(R.string.done);
        confirmButton.setTextColor(ContextCompat.getColor(AtworkApplication.appContext, R.color.common_blue_bg));
        confirmButton.setAlpha(0.5f);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);

        mobileInput.setHint(R.string.please_input_mobile);
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);

    }

    /**
     * Only emptiness is checked here; the mobile format is checked only when the send button is
     * tapped, and the code is checked by the server.
     */
    private void updateConfirmState() {
        if (!StringUtil.isEmpty(mobileInput.getText()) && !StringUtil.isEmpty(secureCodeInput.getText().toString())) {
            confirmButton.setAlpha(1f);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Enables send for any non-empty text; the countdown guard in the click handler keeps this
     * from allowing a resend during the lock.
     */
    private void updateSendButtonState() {
        if (!StringUtil.isEmpty(mobileInput.getText())) {
            sendCodeButton.setAlpha(1f);
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setAlpha(0.5f);
            sendCodeButton.setEnabled(false);
        }
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic task so no further ticks are scheduled after the fragment is
        // destroyed.
        scheduler.shutdownNow();
    }
}
