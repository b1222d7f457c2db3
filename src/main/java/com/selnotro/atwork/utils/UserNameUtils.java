package com.selnotro.atwork.utils;

import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.appservice.UserApiHelper;
import com.selnotro.atwork.appservice.username.UserNameBuilder;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Shows users' names.
 */
public class UserNameUtils {

    /**
     * Shows the user's name from the server in the builder's text view; the view is left as it is
     * when the user can't be had.
     */
    public static void setUserName(UserNameBuilder builder) {
        // The answer arrives later; until then the view keeps whatever it shows.
        UserApiHelper.getInstance().queryUser(BaseApplication.appContext, builder.mUserId, builder.mDomainId, new UserApi.UserLookupCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // Shows getShowName, not the plain user name.
                builder.mTextView.setText(user.getShowName());
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }
}
