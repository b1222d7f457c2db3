/*
 * Reads the signed-in user's name and stored password through the app session manager.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;

import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;

/**
 * The signed-in user's login, as the sign-in stored it.
 */
public class AccountDataFactory {

    public static String getUsername(Context context) {
        UserInfo user = AppSessionManager.getInstance().getLoginUser(context);
        // Null when the session has no login user, rather than throwing.
        return null == user ? null : user.mUsername;
    }

    public static String getPassword(Context context) {
        return AppSessionManager.getInstance().getPassword(context);
    }
}
