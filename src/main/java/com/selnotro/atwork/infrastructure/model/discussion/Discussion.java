/*
 * Models a group chat as Gson parses it from the server and as contact lists show it. Gson sets
 * mMemberList directly, but the transient mMemberContactList still points at the list made at
 * construction, so bindMembers must run after parsing to re-point it. Members are added without
 * duplicates by user id and removed by matching id. Equality and hashing use only the discussion
 * id. Only id, name, avatar and domain go through a Parcel.
 */
package com.selnotro.atwork.infrastructure.model.discussion;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat.
 */
public class Discussion implements ShowListItem {

    @SerializedName("discussion_id")
    public String mDiscussionId;

    @SerializedName("name")
    public String mName;

    @SerializedName("avatar")
    public String mAvatar;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("intro")
    public String mIntro;

    /** The organization of an internal discussion; empty for a discussion of users. */
    @SerializedName("org_id")
    public String mOrgId;

    @SerializedName("created")
    public Created mCreated;

    @SerializedName("owner_info")
    public Owner mOwner;

    /**
     * Gson replaces this list only when member_list is present, so the initializer covers
     * discussions built in code or parsed without it.
     */
    @SerializedName("member_list")
    public List<DiscussionMember> mMemberList = new ArrayList<>();

    /** The members as list entries: the same list as {@link #mMemberList}. */
    public transient List<? extends ShowListItem> mMemberContactList = mMemberList;

    private transient boolean mSelect;

    public static class Created {
        @SerializedName("time")
        public long mTime;
    }

    public static class Owner {
        @SerializedName("user_id")
        public String mUserId;

        @SerializedName("domain_id")
        public String mDomainId;
    }

    /**
     * A null or empty org id marks a discussion of users.
     */
    public boolean isInternalDiscussion() {
        return !TextUtils.isEmpty(mOrgId);
    }

    public boolean isYouOwner(Context context) {
        // False when no owner_info was parsed, so a discussion without an owner never counts as
        // owned by the signed-in user.
        return null != mOwner && User.isCurrentUser(context, mOwner.mUserId);
    }

    public List<? extends ShowListItem> getContactList() {
        return mMemberList;
    }

    /** Called after parsing: the member entries share the member list. */
    public Discussion bindMembers() {
        // An explicit null in the JSON leaves the list null, and the add and remove methods below
        // need a list.
        if (null == mMemberList) {
            mMemberList = new ArrayList<>();
        }
        mMemberContactList = mMemberList;
        return this;
    }

    public void addMembers(String discussionId, List<User> users) {
        // Copies each user's id, domain, name and avatar into a new DiscussionMember. contains
        // uses DiscussionMember equality by user id, so for example users A, B, A added to a list
        // holding B adds only A.
        for (User user : users) {
            DiscussionMember member = new DiscussionMember();
            member.mUserId = user.mUserId;
            member.mDomainId = user.mDomainId;
            member.mName = user.mName;
            member.mAvatar = user.mAvatar;
            if (!mMemberList.contains(member)) {
                mMemberList.add(member);
            }
        }
    }

    public void removeMember(ShowListItem item) {
        // Walks from the end so that removing index i leaves the entries still to check unshifted,
        // and every member with the item's id is removed. Each member needs a non-null user id,
        // since equals is called on it.
        for (int i = mMemberList.size() - 1; i >= 0; i--) {
            if (mMemberList.get(i).mUserId.equals(item.getId())) {
                mMemberList.remove(i);
            }
        }
    }

    @Override
    public String getTitle() { return mName; }

    @Override
    public String getId() { return mDiscussionId; }

    @Override
    public String getDomainId() { return mDomainId; }

    @Override
    public String getAvatar() { return mAvatar; }

    @Override
    public void select(boolean selected) { mSelect = selected; }

    @Override
    public boolean isSelect() { return mSelect; }

    @Override
    public boolean equals(Object o) {
        // Equal only when this id is non-null and both ids match; hashCode hashes the same id so
        // the two agree.
        return o instanceof Discussion && null != mDiscussionId && mDiscussionId.equals(((Discussion) o).mDiscussionId);
    }

    @Override
    public int hashCode() {
        return null == mDiscussionId ? 0 : mDiscussionId.hashCode();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these four fields back in the same order.
        dest.writeString(mDiscussionId);
        dest.writeString(mName);
        dest.writeString(mAvatar);
        dest.writeString(mDomainId);
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel source) {
            // A fresh Discussion starts with an empty member list and mSaveFiles true, since
            // neither field is parcelled.
            Discussion discussion = new Discussion();
            discussion.mDiscussionId = source.readString();
            discussion.mName = source.readString();
            discussion.mAvatar = source.readString();
            discussion.mDomainId = source.readString();
            return discussion;
        }

        @Override
        public Discussion[] newArray(int size) { return new Discussion[size]; }
    };

    /** Whether members may save the discussion's files to their drive. */
    @com.google.gson.annotations.SerializedName("save_files")
    public boolean mSaveFiles = true;

    /**
     * True unless the server sent save_files false; a discussion built in code or read from a
     * Parcel keeps the default.
     */
    public boolean canSaveFiles() {
        return mSaveFiles;
    }
}
