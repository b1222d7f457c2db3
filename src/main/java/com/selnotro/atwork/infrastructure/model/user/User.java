package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

/**
 * A user as the server's user query answers it.
 */
public class User {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mName;

    @SerializedName("online")
    public boolean mOnline;

    @SerializedName("avatar")
    public String mAvatar;

    /**
     * When the user read the message a list shows them for; -1 when unknown.
     */
    public long readTime = -1;

    public String getShowName() {
        return mName;
    }

    public static boolean isCurrentUser(Context context, String userId) {
        return null != userId && userId.equals(AppSessionManager.getInstance().getLoginUserId(context));
    }

    public boolean isOnline() {
        return mOnline;
    }

    /**
     * Whether the signed-in user belongs to the domain.
     */
    public static boolean isLoginInOrg(Context context, String domainId) {
        UserInfo user = AppSessionManager.getInstance().getLoginUser(context);
        return null != user && null != domainId && domainId.equals(user.mDomainId);
    }
}
