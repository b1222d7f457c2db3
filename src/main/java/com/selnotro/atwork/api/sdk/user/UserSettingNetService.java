/*
 * Declares the answer to a settings update: a success, or the network failure that the interface
 * inherits.
 */
package com.selnotro.atwork.api.sdk.user;

import com.selnotro.atwork.api.sdk.NetWorkFailListener;

/**
 * Answers of the settings updates.
 */
public class UserSettingNetService {

    public interface SettingCallback extends NetWorkFailListener {
        void onSuccess();
    }
}
