/*
 * Gives the account name as the signed-in user's name, read through AccountDataFactory, so it is
 * null when the session has no login user.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

/**
 * The account name this device signs in with.
 */
public class AccountPreferences {

    private static final AccountPreferences sInstance = new AccountPreferences();

    public static AccountPreferences getInstance() {
        return sInstance;
    }

    public String getAccount(Context context) {
        return AccountDataFactory.getUsername(context);
    }
}
