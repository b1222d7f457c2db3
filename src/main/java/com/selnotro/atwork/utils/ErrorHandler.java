package com.selnotro.atwork.utils;

import android.text.TextUtils;

import com.selnotro.atwork.R;

/**
 * Shows a failed request's error to the user.
 */
public class ErrorHandler {

    /**
     * The part of the app that asked, for messages that depend on it.
     */
    public enum ErrorModule {
        Login,
        ChangePwd,
        WalletSetInfo,
        App,
        Group
    }

    /**
     * Shows the server's message, or a general one when it sent none.
     *
     * @return true once the error is shown
     */
    public static boolean handleError(ErrorModule module, int errorCode, String errorMsg) {
        // The module does not change which message is shown.
        return handleError(errorCode, errorMsg);
    }

    public static boolean handleError(int errorCode, String errorMsg) {
        // A null or empty message falls back to the network error text. The error code itself is
        // never shown.
        if (TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(R.string.network_error);
        } else {
            ToastUtil.showToast(errorMsg);
        }
        // Always returns true.
        return true;
    }
}
