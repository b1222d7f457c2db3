/*
 * Top-level settings screen: a ListView shows titles from a string array. Each tap is matched by
 * its title text against localized strings to open the push, password, gesture code, language or
 * text-size screen. The logout text first leaves any VoIP meeting. After a short delay it then
 * clears app data and opens a login screen chosen by AppState. Finally it returns RESULT_OK to the
 * host activity, finishes and closes the IM socket connection.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.VoipManager;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.shared.ScreenLockHelper;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.common.adapter.OptionListAdapter;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeManagerActivity;
import com.selnotro.atwork.modules.login.activity.LoginActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.ChangePasswordActivity;
import com.selnotro.atwork.modules.setting.activity.LanguageSettingActivity;
import com.selnotro.atwork.modules.setting.activity.MessagePushSettingActivity;
import com.selnotro.atwork.modules.setting.activity.TextSizeSettingActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtil;
import com.selnotro.atwork.services.ImSocketService;
import com.selnotro.atwork.support.BaseFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "SettingFragment";

    private ImageView backButton;
    private TextView mTvTitle;
    private ListView settingList;
    private OptionListAdapter listAdapter;
    private String[] itemTitles;
    private TypedArray itemIcons;
    private TextView logoutText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup();
        initList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View v) {
        backButton = (ImageView) v.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);
        settingList = (ListView) v.findViewById(R.id.setting_list);
        settingList.setDivider(null);
        logoutText = (TextView) v.findViewById(R.id.setting_logout_tv);
    }

    private void setup() {
        backButton.setOnClickListener(this);
        settingList.setOnItemClickListener(this);
        logoutText.setOnClickListener(this);
    }

    private void initList() {
        mTvTitle.setText(getString(R.string.setting));

        itemTitles = getResources().getStringArray(R.array.setting_array);
        // No icon array is supplied; the adapter receives null for the icons.
        itemIcons = null;

        listAdapter = new OptionListAdapter(mActivity, itemTitles, itemIcons);
        settingList.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_logout_tv:
                // leaveVoipMeeting hands its result to a callback; doLogout does not wait for that
                // callback, only for its own 100 ms delay.
                leaveVoipMeeting();
                doLogout();
                break;

            case R.id.title_bar_common_back:
                finish();
                break;
        }
    }

    private void doLogout() {

        // Inside the runnable the steps run in order: data is cleared before the login screen
        // starts, the result is set before finishing, and the socket connection is closed last.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AtworkApplication.clearData();
                // AppState.useLoginPage chooses LoginActivity, opened with true, over the
                // account-login screen.
                if (AppState.useLoginPage) {
                    mActivity.startActivity(LoginActivity.newIntent(getActivity(), true));
                } else {
                    mActivity.startActivity(LoginWithAccountActivity.newIntent(getActivity()));
                }
                ScreenLockHelper.saveLastLoginInfo(mActivity, "");
                mActivity.setResult(Activity.RESULT_OK);
                finish();
                ImSocketService.closeConnection();
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = (String) parent.getItemAtPosition(position);
        // Matching uses the displayed title and ignores case, so the array entries must equal
        // these string resources; a title that matches none of them does nothing.
        if (getString(R.string.push_message_setting).equalsIgnoreCase(item)) {
            Intent intent = MessagePushSettingActivity.newIntent(mActivity);
            startActivity(intent);

        } else if (getString(R.string.change_password).equalsIgnoreCase(item)) {
            // In web mode, AppState.changePasswordUrl opens in a WebView screen with sharing
            // turned off; otherwise the native change-password screen opens.
            if (AppState.isChangePasswordByWeb()) {
                Intent intent = WebViewActivity.getIntent(mActivity, WebViewControlAction.newAction()
                                                                                 .setUrl(AppState.changePasswordUrl)
                                                                                 .setNeedShare(false));
                startActivity(intent);

            } else {

                Intent intent = ChangePasswordActivity.newIntent(mActivity);
                startActivity(intent);
            }

        } else if (getString(R.string.gesture_password_manager).equalsIgnoreCase(item)) {
            Intent intent = GestureCodeManagerActivity.newIntent(mActivity);
            startActivity(intent);
        } else if (getString(R.string.language_setting).equalsIgnoreCase(item)) {
            Intent intent = LanguageSettingActivity.newIntent(mActivity);
            startActivity(intent);
        } else if (getString(R.string.text_size).equalsIgnoreCase(item)) {
            Intent intent = TextSizeSettingActivity.newIntent(mActivity);
            startActivity(intent);
        }
    }

    /**
     * Behaves like the back arrow: the screen finishes and false is returned.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * Only acts while a meeting is in progress. Success is logged and the error callback is empty,
     * so logout continues either way.
     */
    public void leaveVoipMeeting() {
        if (VoipUtil.isInVoipMeeting() ) {
            VoipManager.leaveMeeting(getActivity(), null, null, VoipManager.getInstance().getMeetingInfo().getMeetingId(), AtworkApplication.getUserHandleInfo(mActivity), new VoipManager.OnHandleListener() {
                @Override
                public void onSuccess() {
                    LogUtil.e("VOIP", "leave success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }
}
