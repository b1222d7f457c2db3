/*
 * Hosts the gesture input fragment as a single page. Callers build the intent with newIntent,
 * which stores the given mode under the "DATA_MODE" extra.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.ui.GestureCodeInputFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

/**
 * Sets a gesture: mode 0 from the gesture settings, mode 2 in the sign-in flow.
 */
public class GestureCodeInputActivity extends SingleFragmentActivity {

    /**
     * Any int is accepted; no range check is made here.
     */
    public static Intent newIntent(Context context, int mode) {
        return new Intent(context, GestureCodeInputActivity.class).putExtra("DATA_MODE", mode);
    }

    @Override
    protected Fragment createFragment() {
        return new GestureCodeInputFragment();
    }
}
