/*
 * Blocks the screen until the user proves identity, either by drawing the saved gesture or by
 * entering the account password, which AuthApi checks. mMode switches between the gesture panel
 * (0) and the password panel (1) through switchMode, and both paths end in onUnlockSuccess. With a
 * route class in the arguments, success opens that activity and finishes; without one, success
 * returns RESULT_OK to the activity. The arguments also set allowClose, which shows the title bar
 * and lets back close the screen. The locking flag in ScreenLockHelper is cleared on start, on
 * success and on destroy.
 */
package com.selnotro.atwork.modules.gesturecode.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.shared.ScreenLockHelper;
import com.selnotro.atwork.infrastructure.utils.AppRuntimeFlags;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeUnlockFragment extends BaseFragment {

    private RelativeLayout rootLayout;
    private Animation mAnimation;
    private TextView mTvTitle;
    private ImageView backButton;
    private RelativeLayout titleBarLayout;

    private Lock9View lockView;

    private TextView switchLoginButton;
    private TextView inputTipView;
    private TextView resultTipView;


    private RelativeLayout loginLayout;
    private EditText passwordEditText;
    private TextView loginButton;

    private LoadingDialog loadingDialog;

    /**
     * 0 手势密码
     * 1 账号登录
     */
    private int mMode = 0;


    /**
     * 成功后需要跳出的页面
     */
    private Class routeClass;

    /**
     * 是否允许关闭
     */
    private boolean allowClose;

    /**
     * 关闭开关
     * -1 默认
     * 1 允许关闭
     */
    private int closeSwitch = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListeners runs before readArguments. switchMode then shows the gesture panel for the
        // initial mode 0, and the tip override below must come after it because switchMode
        // rewrites inputTipView.
        initListeners();
        readArguments();
        switchMode(mMode);

        if(allowClose){
            titleBarLayout.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.gesture_code);
            // Here allowClose holds with closeSwitch not 1, which means a route class was given.
            // For example, a route class with closeSwitch 0 shows the prompt for the old gesture.
            if(1 != closeSwitch){
                inputTipView.setText(R.string.please_input_old_gesture_code);
            }
        }else {
            titleBarLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        // The locking flag is cleared as soon as the screen starts, before any unlock attempt.
        ScreenLockHelper.setLocking(mActivity, false);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ScreenLockHelper.setLocking(mActivity, false);
    }

    @Override
    protected void initViews(View rootView) {
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);

        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);

        lockView = (Lock9View) rootView.findViewById(R.id.lock_9_view);
        switchLoginButton = (TextView) rootView.findViewById(R.id.tv_login);
        resultTipView = (TextView) rootView.findViewById(R.id.tv_result_tip);

        loginLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        passwordEditText = (EditText) rootView.findViewById(R.id.et_login_input);
        loginButton = (TextView) rootView.findViewById(R.id.tv_login_click);

        inputTipView = (TextView) rootView.findViewById(R.id.tv_tip_input_sth);

        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_common);

        // One loading dialog is reused for every password check.
        loadingDialog = new LoadingDialog(mActivity);
        super.registerLockView(lockView);
    }

    private void initListeners() {
        backButton.setOnClickListener((View v) -> onBackPressed());

        // Toggles between 0 and 1. Any other value is left unchanged, though switchMode still
        // clears the result tip.
        switchLoginButton.setOnClickListener((v) -> {
            if (mMode == 0) {
                mMode = 1;
            } else if (1 == mMode) {
                mMode = 0;
            }
            switchMode(mMode);
        });


        loginButton.setOnClickListener((View v) -> {
        // The text watcher hides this button whenever the field becomes empty, so a tap normally
        // comes with some text.
        String password = passwordEditText.getText().toString();


        AuthApi authApi = new AuthApi(mActivity);
        loadingDialog.show();
        authApi.verifyPassword(mActivity, password, new AuthApi.AuthCallback() {
            @Override
            public void onVerifyResult(boolean valid) {
                // The dialog is dismissed in both callbacks, so it stays up only while the check
                // runs.
                loadingDialog.dismiss();
                if(valid ) {
                    KeyboardUtil.hideKeyboard(mActivity, passwordEditText);
                    onUnlockSuccess();
                } else {
                    resultTipView.setText(R.string.input_login_pw_wrong);
                    showErrorShake();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Login, errorCode, errorMsg);
            }
        });
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the login button, and typing shows it and clears any
                // earlier error tip.
                if (StringUtil.isEmpty(s.toString())) {
                    loginButton.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                    resultTipView.setText("");
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String gesture) {
                    // The saved code is read again on each attempt. If it is null, equals returns
                    // false and the drawing counts as wrong.
                    final String savedGesture = OrganizationSettingsHelper.getInstance().getGestureCode(mActivity);
                    if (gesture.equals(savedGesture)) {
                        // showRight is called only on a match and showWrong only on a wrong or
                        // too-short pattern.
                        lockView.showRight();
                        onUnlockSuccess();
                    } else {
                        resultTipView.setText(R.string.input_gesture_coed_wrong);
                        showErrorShake();
                        lockView.showWrong();
                    }
            }

            @Override
            public void onTooShort(String gesture) {
                resultTipView.setText(R.string.at_least_4_points_wrong);
                showErrorShake();
                lockView.showWrong();
            }
        });

        rootLayout.setOnClickListener((v)->{
            KeyboardUtil.hideKeyboard(mActivity, passwordEditText);
        });
    }

    private void onUnlockSuccess() {

        // Both lock flags are cleared before any navigation happens.
        AppRuntimeFlags.sGestureLockShowing = false;
        ScreenLockHelper.setLocking(mActivity, false);

        resultTipView.setText("");

        if (routeClass != null) {
            Intent intent = new Intent(mActivity, routeClass);

            // DATA_MODE 0 is the value GestureCodeInputFragment reads as its set-and-return mode,
            // where a matching pair ends with RESULT_OK.
            if(GestureCodeInputActivity.class == routeClass) {
                // 跳转至手势密码页面启动添加修改页面标记
                intent.putExtra("DATA_MODE", 0);
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            mActivity.finish();
        } else {
            // Without a route, the caller receives RESULT_OK and this screen closes.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        }
    }

    /*
        切换状态
     */
    private void switchMode(int mode) {
        if (mode == 0) { // 手势登录
            inputTipView.setText(R.string.please_input_gesture_code);
            lockView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so
            // switching panels does not move the other views.
            loginLayout.setVisibility(View.INVISIBLE);
            switchLoginButton.setText(R.string.login_with_id_and_pw);

            mTvTitle.setText(R.string.gesture_code);

        } else if (1 == mode) { // 账号登录
            mTvTitle.setText(R.string.valid_password);
            inputTipView.setText(R.string.please_input_id_and_pw);
            lockView.setVisibility(View.INVISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            switchLoginButton.setText(R.string.login_with_gesture_lock);
            KeyboardUtil.showKeyboard(mActivity, passwordEditText);
        }
        // The error tip is cleared on every switch, even for an unknown mode.
        resultTipView.setText("");
    }

    private void showErrorShake() {
        resultTipView.startAnimation(mAnimation);
    }

    private void readArguments() {
        routeClass = (Class) getArguments().getSerializable("action_route_class");
        closeSwitch = getArguments().getInt("action_close_switch");
        // When the key is missing, getInt gives 0, so with no route class allowClose is false and
        // the title bar stays hidden. closeSwitch 1 or any route class makes it true.
        allowClose = routeClass != null || 1 == closeSwitch;
    }

    @Override
    public boolean onBackPressed() {
        // In password mode, back returns to the gesture panel and consumes the event. In gesture
        // mode it closes the screen only when allowClose is set, and otherwise returns false.
        if (1 == mMode) {
            switchMode(0);
            mMode = 0;
            return true;
        }else if(this.allowClose) {
            mActivity.finish();
            return true;
        }
        return false;
    }

}
