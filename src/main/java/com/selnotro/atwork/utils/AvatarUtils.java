/*
 * Shows avatars with caching chosen by the caller. Discussions come from the in-memory discussion
 * cache, and users come from an asynchronous user query.
 */
package com.selnotro.atwork.utils;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.appservice.UserApiHelper;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Shows the avatars of discussions and users.
 */
public class AvatarUtils {

    public static void setDiscussionAvatar(ImageView view, String discussionId, boolean cacheInMemory, boolean cacheOnDisk) {
        // Only the cache is read, so a discussion that is not yet cached is shown with a null
        // address.
        Discussion discussion = DiscussionCache.getInstance().getDiscussion(discussionId);
        ImageLoader.displayImage(null == discussion ? null : discussion.mAvatar, view, ImageLoader.getOptions(cacheInMemory, cacheOnDisk, false));
    }

    public static void setUserAvatar(ImageView view, String userId, String domainId, boolean cacheInMemory, boolean cacheOnDisk) {
        // The view is not reset before the query. It keeps whatever it already shows until the
        // user arrives, and stays unchanged if the query fails.
        UserApiHelper.getInstance().queryUser(BaseApplication.appContext, userId, domainId, new UserApi.UserLookupCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                ImageLoader.displayImage(user.mAvatar, view, ImageLoader.getOptions(cacheInMemory, cacheOnDisk, false));
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }
}
