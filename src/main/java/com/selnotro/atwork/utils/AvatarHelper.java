/*
 * Puts avatars into image views: a user's avatar comes from the profile lookup, and a discussion's
 * comes from the stored record.
 */
package com.selnotro.atwork.utils;

import android.widget.ImageView;

import com.foreverht.db.service.repository.DiscussionDbService;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import com.selnotro.atwork.appservice.UserProfileManager;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Shows a user's avatar, looking the user up by id.
 */
public class AvatarHelper {

    public static void setUserAvatarById(ImageView avatarView, String userId, String domainId, boolean grayOffline, boolean round) {
        // The view is reset to the default image first, so a recycled view does not show the
        // previous user's avatar while the lookup runs. If the lookup fails, the view keeps that
        // default.
        ImageLoader.displayImage(null, avatarView, ImageLoader.getDefaultOptions());
        UserProfileManager.getInstance().getUserInfo(avatarView.getContext(), userId, domainId, new UserCallbacks.UserInfoCallback() {
            @Override
            public void onSuccess(User user) {
                ImageLoader.displayImage(user.mAvatar, avatarView, ImageLoader.getDefaultOptions());
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * The stored discussion's avatar, or the group placeholder.
     */
    public static void setDiscussionAvatar(ImageView avatarView, String discussionId, boolean grayOffline, boolean round) {
        // The discussion is read from the database on the calling thread, before the image is
        // requested.
        Discussion discussion = DiscussionDbService.getInstance().queryDiscussion(discussionId);
        ImageLoader.displayImage(null == discussion ? null : discussion.mAvatar, avatarView, ImageLoader.getOptions(R.mipmap.default_groupchat));
    }
}
