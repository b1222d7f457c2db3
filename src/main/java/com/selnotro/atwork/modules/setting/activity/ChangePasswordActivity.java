package com.selnotro.atwork.modules.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selnotro.atwork.modules.setting.fragment.ChangePasswordFragment;
import com.selnotro.atwork.support.SingleFragmentActivity;

public class ChangePasswordActivity extends SingleFragmentActivity {

    public enum ChangePasswordMode {
        /**
         * The signed-in user changes the password from the settings.
         */
        DEFAULT,
        /**
         * The sign-in flow asks for a new password in place of the initial one.
         */
        INIT_CHANGE
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    /**
     * The enum mode is put as a Serializable. Whatever reads these extras must use these exact
     * keys.
     */
    public static Intent newIntent(Context context, ChangePasswordMode mode, String oldPassword, boolean userLoginBefore) {
        return newIntent(context)
                .putExtra("DATA_MODE", mode)
                .putExtra("DATA_OLD_PWD", oldPassword)
                .putExtra("DATA_USER_LOGIN_BEFORE", userLoginBefore);
    }

    @Override
    protected Fragment createFragment() {
        return new ChangePasswordFragment();
    }
}
