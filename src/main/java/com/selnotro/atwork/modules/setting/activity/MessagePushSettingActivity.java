/*
 * Opens the message push setting as a single-fragment page: newIntent builds a launch intent with
 * no extras, and createFragment supplies the MessagePushSettingFragment that does the work.
 */
package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.MessagePushSettingFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class MessagePushSettingActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, MessagePushSettingActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new MessagePushSettingFragment();
    }
}
