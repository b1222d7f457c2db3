/*
 * Lets the user set a new unlock gesture by drawing it twice on a nine-dot pad, and saves it only
 * when both drawings match. The mode read from the arguments decides what follows a match. Mode 0
 * reports RESULT_OK to the hosting activity and closes it. Mode 2 turns the gesture lock on and
 * moves on to the main page. The first drawing is held in firstInputDone and firstGesture between
 * the pad's onFinish calls; in mode 2 the title bar can offer a skip link, and back asks before
 * logging out.
 */
package com.selnotro.atwork.modules.gesturecode.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.domain.ScreenLockState;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.login.util.LoginHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ToastUtil;
import com.takwolf.android.lock9.Lock9View;

public class GestureCodeInputFragment extends BaseFragment {
    private Animation mAnimation;

    private Lock9View lockView;
    private TextView mTvTitle;
    private ImageView backButton;
    private TextView jumpButton;

    private TextView inputTipView;
    private TextView resultTipView;

    /**
     * Together with firstGesture, this holds the first of the two drawings between calls to
     * onFinish.
     */
    private boolean firstInputDone = false;
    private String firstGesture = "";

    /**
     * 0 设置手势密码后返回结果
     * 2 登录流程中设置, 可跳过
     */
    private int mMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture_code_input, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments must run before updateTitleBar, which checks mMode. initListeners and
        // updateTitleBar both use view fields filled in initViews, so those fields must already be
        // set here.
        readArguments();
        initListeners();
        updateTitleBar();
    }

    private void updateTitleBar() {
        mTvTitle.setText(R.string.gesture_code);
        // The skip link appears only in mode 2 with the screen lock state ENABLED; in mode 0 or
        // any other mode it is hidden.
        if(2 == mMode && ScreenLockState.ENABLED == AccountManager.getInstance().getScreenLockState()){
            jumpButton.setVisibility(View.VISIBLE);
            jumpButton.setText(getString(R.string.over_jump));
            jumpButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.common_item_black));
        }else {
            jumpButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initViews(View rootView) {
        mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.text_shake);

        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        jumpButton = (TextView) rootView.findViewById(R.id.title_bar_common_right_text);

        lockView = (Lock9View) rootView.findViewById(R.id.lock_9_view);
        inputTipView = (TextView) rootView.findViewById(R.id.tv_tip_input_sth);
        resultTipView = (TextView) rootView.findViewById(R.id.tv_result_tip);


        super.registerLockView(lockView);
    }

    private void initListeners() {
        backButton.setOnClickListener((View v) -> onBackPressed());


        jumpButton.setOnClickListener(v -> {
            // The state is checked again on tap, and if it is no longer ENABLED the tap does
            // nothing. Otherwise the gesture code state is reset to -1 and the main page opens
            // without any gesture being saved.
            if(ScreenLockState.ENABLED == AccountManager.getInstance().getScreenLockState()) {
                resetGestureCodeState();
                LoginHelper.startMainPage(getActivity());
                finishScreen(false);
            }
        });

        lockView.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String gesture) {

                // Drawings are ignored in modes other than 0 and 2.
                if (mMode == 0 || 2 == mMode) {
                    if (!firstInputDone) {
                        firstInputDone = true;
                        firstGesture = gesture;
                        // The pad is cleared so the second drawing starts on an empty grid.
                        lockView.clear();
                        resultTipView.setText(R.string.please_input_gesture_code_again);
                    } else {
                        if (firstGesture.equals(gesture)) {

                            OrganizationSettingsHelper.getInstance().saveGestureCode(mActivity, gesture);
                            // Both session fields are written before the mode branch, so a match
                            // leaves them the same in modes 0 and 2; mode 2 sets
                            // mIsInitOpenCodeLock once more below.
                            AppSessionManager.getInstance().mIsInitOpenCodeLock = true;
                            AppSessionManager.getInstance().mLastCodeLockTime = -1;
                            resultTipView.setText("");

                            ToastUtil.showToast(R.string.input_gesture_code_success);

                            if (mMode == 0) {
                                mActivity.setResult(Activity.RESULT_OK);
                                mActivity.finish();
                            }else if(2 == mMode) {
                                // Mode 2 also resets the gesture code state to -1 and marks the
                                // gesture code enabled before opening the main page; mode 0 does
                                // not enable it here.
                                resetGestureCodeState();
                                OrganizationSettingsHelper.getInstance().setGestureCodeEnabled(mActivity, true);
                                AppSessionManager.getInstance().mIsInitOpenCodeLock = true;
                                LoginHelper.startMainPage(mActivity);
                                mActivity.finish();
                            }

                        } else {
                            // firstInputDone stays true on a mismatch, so every later drawing is
                            // compared with the same first drawing for the life of this fragment.
                            resultTipView.setText(R.string.please_input_gesture_code_right);
                            showErrorShake();
                            lockView.showWrong();
                        }
                    }
                }
            }

            @Override
            public void onTooShort(String gesture) {
                // A too-short pattern is answered with the at-least-4-points message, and the first
                // entry, if any, is kept.
                resultTipView.setText(R.string.at_least_4_points_wrong);
                showErrorShake();
                lockView.showWrong();
            }
        });
    }

    private void resetGestureCodeState() {
        // -1 is written both when the user skips and after a mode 2 save.
        OrganizationSettingsHelper.getInstance().setGestureCodeState(mActivity, -1);
    }

    private void readArguments() {
        // getArguments must be non-null. Without a DATA_MODE entry, Bundle.getInt gives 0, so the
        // fragment then acts as mode 0.
        mMode = getArguments().getInt("DATA_MODE");
    }

    private void showErrorShake() {
        resultTipView.startAnimation(mAnimation);
    }

    @Override
    protected boolean onBackPressed() {

        // Always returns false. Mode 0 closes the activity without saving, mode 2 leaves only
        // after the user confirms logout, and any other mode does nothing.
        if (mMode == 0) {
            mActivity.finish();
        } else if(2 == mMode){
            new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE).setContent(R.string.ask_sure_to_log_out).setConfirmListener(dialog -> logout()).show();
        }

        return false;
    }


    private void logout() {
        // App data is cleared before the login screen is started and this activity is finished.
        AtworkApplication.clearData();

        mActivity.startActivity(LoginWithAccountActivity.newIntent(mActivity));
        mActivity.finish();
    }
}
