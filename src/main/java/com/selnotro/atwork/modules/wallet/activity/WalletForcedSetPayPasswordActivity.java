/*
 * Screen hosting the set-pay-password page. createIntent puts the mode and the mobile number into
 * the intent. The single-page host copies both into the page's arguments before adding the page,
 * so the page has them from its creation.
 */
package com.selnotro.atwork.modules.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.wallet.fragment.SetPayPasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class WalletForcedSetPayPasswordActivity extends SingleFragmentActivity {

    public static final String EXTRA_MODE = "EXTRA_MODE";
    /**
     * Key of the mobile number the page works with. It is carried as a String beside the mode, and
     * it may be null if the caller passes null.
     */
    public static final String EXTRA_MOBILE = "EXTRA_MOBILE";

    public static class SetPayPasswordMode {
        /**
         * Sets the first pay password of a just-bound mobile.
         */
        public static final int INIT = 0;
        /**
         * Resets a forgotten pay password through the bound mobile.
         */
        public static final int FIND = 1;
    }

    public static Intent createIntent(Context context, int mode, String mobile) {
        return new Intent(context, WalletForcedSetPayPasswordActivity.class)
                .putExtra(EXTRA_MODE, mode)
                .putExtra(EXTRA_MOBILE, mobile);
    }

    @Override
    protected Fragment createFragment() {
        return new SetPayPasswordFragment();
    }
}
