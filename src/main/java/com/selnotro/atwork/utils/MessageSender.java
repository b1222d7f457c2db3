/*
 * Puts the request's default text in the view at once, if there is one, then asks the profile
 * manager for the user and replaces the text with the formatted name; a failed lookup leaves the
 * default text or whatever the view held.
 */
package com.selnotro.atwork.utils;

import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.appservice.UserProfileManager;
import com.selnotro.atwork.appservice.request.MessageBuilder;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Shows a user's name in a text view once the user is looked up.
 */
public class MessageSender {

    public static void display(MessageBuilder request) {
        if (null != request.mDefaultText) {
            request.mTextView.setText(request.mDefaultText);
        }
        UserProfileManager.getInstance().getUserInfo(request.mTextView.getContext(), request.mUserId, request.mDomainId, new UserCallbacks.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                // mFormat needs one slot for the name, e.g. "To: %s" gives "To: " followed by the
                // user's name.
                request.mTextView.setText(String.format(request.mFormat, user.mName));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }
}
