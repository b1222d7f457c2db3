package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.ui.GestureCodeUnlockFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * The gesture unlock page. Its extras: "action_route_class", the page to open once unlocked, and
 * "action_close_switch" 1, to answer RESULT_OK for turning the lock off.
 */
public class GestureCodeLockActivity extends SingleFragmentActivity {

    /**
     * A plain intent. Callers add the extras listed on the class as needed.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, GestureCodeLockActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeUnlockFragment();
    }
}
