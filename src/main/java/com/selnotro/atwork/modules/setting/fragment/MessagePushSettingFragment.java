/*
 * Push notification settings with three switches: a main notice switch, and voice and shake
 * switches that only appear while notices are on. Each switch's click handler toggles it and
 * writes the new checked state to OrganizationSettingsHelper. initSwitchStates loads the stored
 * flags after the handlers are attached. updateSwitchVisibility enforces that when notices are
 * off, voice and shake are off too, both on screen and in storage.
 */
package com.selnotro.atwork.modules.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.support.BaseFragment;

public class MessagePushSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MessagePushSettingFragment";

    private ImageView backButton;
    private TextView mTvTitle;
    private WorkplusSwitchCompat noticeSwitch;
    private WorkplusSwitchCompat shakeSwitch;
    private WorkplusSwitchCompat voiceSwitch;
    private RelativeLayout voiceContainer;
    private RelativeLayout shakeContainer;

    private View voiceLine;
    private View shakeLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_push_setting, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setup();
        initSwitchStates();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    protected void initViews(View v) {
        backButton =(ImageView) v.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);
        noticeSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.push_setting_notice_switch_btn);
        voiceSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.push_setting_voice_switch_btn);
        shakeSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.push_setting_shake_switch_btn);

        shakeContainer = (RelativeLayout) v.findViewById(R.id.activity_push_setting_shake_container);
        voiceContainer = (RelativeLayout) v.findViewById(R.id.activity_push_setting_voice_container);

        shakeLine = v.findViewById(R.id.line_shake);
        voiceLine = v.findViewById(R.id.line_voice);

    }

    private void setup() {
        backButton.setOnClickListener(this);

        // Each handler calls toggle() itself before reading isChecked, so the stored value is the
        // state after the click.
        noticeSwitch.setOnClickNotPerformToggle(() -> {
            // 通知开关 -> 声音开关+震动开关（关闭通知时声音和震动一并关闭）
            noticeSwitch.toggle();
            // Visibility is updated before the notice flag is stored; switching notices off also
            // stores voice and shake as off.
            updateSwitchVisibility(noticeSwitch.isChecked());
            OrganizationSettingsHelper.getInstance().setNoticeEnabled(getActivity(), noticeSwitch.isChecked());
        });
        voiceSwitch.setOnClickNotPerformToggle(() -> {
            voiceSwitch.toggle();
            OrganizationSettingsHelper.getInstance().setVoiceEnabled(getActivity(), voiceSwitch.isChecked());
        });
        shakeSwitch.setOnClickNotPerformToggle(() -> {
            shakeSwitch.toggle();
            OrganizationSettingsHelper.getInstance().setShakeEnabled(getActivity(), shakeSwitch.isChecked());
        });
    }

    private void initSwitchStates() {
        mTvTitle.setText(getString(R.string.push_message_setting));

        boolean isNoticeOn = OrganizationSettingsHelper.getInstance().isNoticeEnabled(getActivity());
        boolean isMsgVoiceOn = OrganizationSettingsHelper.getInstance().isVoiceEnabled(getActivity());
        boolean isMsgShakeOn = OrganizationSettingsHelper.getInstance().isShakeEnabled(getActivity());

        // The stored flags are only used to check switches here, never to uncheck them.
        if (isNoticeOn) {
            noticeSwitch.setChecked(true);
        }

        if (isMsgShakeOn) {
            shakeSwitch.setChecked(true);
        }

        if (isMsgVoiceOn) {
            voiceSwitch.setChecked(true);
        }

        // Runs with the stored notice flag, so opening the screen with notices off also writes
        // voice and shake as disabled.
        updateSwitchVisibility(isNoticeOn);
    }

    /**
     * Turning notices back on only re-enables the two switches. They stay unchecked, and their
     * stored flags stay false until the user taps them.
     */
    private void updateSwitchVisibility(boolean flag) {
        if (flag) {
            shakeContainer.setVisibility(View.VISIBLE);
            voiceContainer.setVisibility(View.VISIBLE);
            voiceLine.setVisibility(View.VISIBLE);
            voiceSwitch.setEnabled(true);
            shakeSwitch.setEnabled(true);
        } else {
            shakeContainer.setVisibility(View.GONE);
            voiceContainer.setVisibility(View.GONE);
            voiceLine.setVisibility(View.GONE);
            voiceSwitch.setEnabled(false);
            voiceSwitch.setChecked(false);
            shakeSwitch.setEnabled(false);
            shakeSwitch.setChecked(false);
            OrganizationSettingsHelper.getInstance().setShakeEnabled(getActivity(), false);
            OrganizationSettingsHelper.getInstance().setVoiceEnabled(getActivity(), false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_common_back:
                finish();
                break;
        }
    }

    /**
     * Both the back arrow and system back just finish the screen, since each switch change was
     * already saved in its handler.
     */
    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
