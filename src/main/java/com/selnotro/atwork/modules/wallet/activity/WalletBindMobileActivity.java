/*
 * Screen hosting the mobile-binding page. createIntent stores the mode under EXTRA_MODE, and the
 * single-page host copies the extras into the page's arguments, where the page can read whether it
 * binds a first mobile or replaces one.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.BindMobileFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletBindMobileActivity extends SingleFragmentActivity {

    /**
     * Key of the int mode; the value is one of BindMobileMode's constants.
     */
    public static final String EXTRA_MODE = "EXTRA_MODE";

    public static class BindMobileMode {
        /**
         * Binds the wallet's first mobile.
         */
        public static final int INIT = 0;
        /**
         * Replaces the bound mobile.
         */
        public static final int MODIFY = 1;
    }

    public static Intent createIntent(Context context, int mode) {
        return new Intent(context, WalletBindMobileActivity.class).putExtra(EXTRA_MODE, mode);
    }

    @Override
    protected Fragment createFragment() {
        return new BindMobileFragment();
    }
}
