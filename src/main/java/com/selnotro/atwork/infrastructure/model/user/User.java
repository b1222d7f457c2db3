/*
 * Represents a user as Gson parses it and as contact lists show it through ShowListItem, with
 * selection held in a transient flag. Static helpers compare ids with the signed-in session from
 * AppSessionManager and turn lists of users into ids or list entries. Parcelling carries only id,
 * domain, name and avatar. Online state, readTime and selection return to their defaults on the
 * other side.
 */
package com.selnotro.atwork.infrastructure.model.user;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server's user query answers it.
 */
public class User implements ShowListItem {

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

    /**
     * Transient, so Gson skips it, and a parsed user starts unselected.
     */
    private transient boolean mSelected;

    @Override
    public String getTitle() { return getShowName(); }

    @Override
    public String getId() { return mUserId; }

    @Override
    public String getDomainId() { return mDomainId; }

    @Override
    public String getAvatar() { return mAvatar; }

    @Override
    public void select(boolean selected) { mSelected = selected; }

    @Override
    public boolean isSelect() { return mSelected; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeString(mName);
        dest.writeString(mAvatar);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            // Reads in the order writeToParcel wrote. The new user's readTime stays -1 and online
            // stays false.
            User user = new User();
            user.mUserId = source.readString();
            user.mDomainId = source.readString();
            user.mName = source.readString();
            user.mAvatar = source.readString();
            return user;
        }

        @Override
        public User[] newArray(int size) { return new User[size]; }
    };

    /**
     * The users as contact-list entries.
     */
    public static List<ShowListItem> toContactList(List<? extends User> users) {
        // Copies into a new list, so later adds or removals on it leave users unchanged; the
        // elements are the same objects.
        return new ArrayList<>(users);
    }

    public String getShowName() {
        return mName;
    }

    public static boolean isCurrentUser(Context context, String userId) {
        // A null id never counts as the signed-in user.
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
        // False when no user is signed in or domainId is null; otherwise the domain ids must match
        // exactly.
        return null != user && null != domainId && domainId.equals(user.mDomainId);
    }

    public static List<String> toUserIdList(List<? extends User> users) {
        List<String> ids = new ArrayList<>();
        // Keeps list order and duplicates, one id per user.
        for (User user : users) {
            ids.add(user.mUserId);
        }
        return ids;
    }
}
