/*
 * Hosts the gesture lock settings fragment as a single page, started through newIntent with no
 * extras.
 */
package com.selnotro.atwork.modules.gesturecode.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.gesturecode.ui.GestureCodeManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class GestureCodeManagerActivity extends SingleFragmentActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, GestureCodeManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        // A new fragment with no arguments each time one is created.
        return new GestureCodeManagerFragment();
    }
}
