package com.selnotro.atwork.infrastructure.model.discussion;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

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

    private transient boolean mSelect;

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
        dest.writeString(mDiscussionId);
        dest.writeString(mName);
        dest.writeString(mAvatar);
        dest.writeString(mDomainId);
    }

    public static final Creator<Discussion> CREATOR = new Creator<Discussion>() {
        @Override
        public Discussion createFromParcel(Parcel source) {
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

    /**
     * "internal" for an organization's own discussion.
     */
    @com.google.gson.annotations.SerializedName("type")
    public String mType;

    public boolean isInternalDiscussion() {
        return "internal".equalsIgnoreCase(mType);
    }

    /** Whether members may save the discussion's files to their drive. */
    @com.google.gson.annotations.SerializedName("save_files")
    public boolean mSaveFiles = true;

    public boolean canSaveFiles() {
        return mSaveFiles;
    }
}
