/*
 * Screen that shows the pay-password management page on its own through the single-page host.
 * createIntent builds the intent that starts it, and the host passes that intent's extras on as
 * the page's arguments.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.PayPasswordManagerFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class PayPasswordManagerActivity extends SingleFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, PayPasswordManagerActivity.class);
    }

    @Override
    protected Fragment createFragment() {
        return new PayPasswordManagerFragment();
    }
}
