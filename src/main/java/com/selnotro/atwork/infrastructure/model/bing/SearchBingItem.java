/*
 * Wraps one bing search result so lists of ShowListItem can show it. The content serves as both
 * title and summary, and the sender's user and domain ids serve as the entry's id and domain. It
 * has no avatar and keeps no selection state.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A bing (urgent message) found by a search: who sent it, when, and its text.
 */
public class SearchBingItem implements ShowListItem {

    public String mBingId;
    public String mFromUserId;
    public String mFromDomainId;
    public String mContent;
    public long mTime;

    public String getBingId() {
        return mBingId;
    }

    public long getTime() {
        return mTime;
    }

    public String getSummary() {
        return mContent;
    }

    /**
     * Returns the raw content, so a bing with null content shows a null title.
     */
    @Override
    public String getTitle() {
        return mContent;
    }

    /**
     * The sender's user id.
     */
    @Override
    public String getId() {
        return mFromUserId;
    }

    @Override
    public String getDomainId() {
        return mFromDomainId;
    }

    @Override
    public String getAvatar() {
        return null;
    }

    @Override
    public void select(boolean selected) {
    }

    @Override
    public boolean isSelect() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the bing id, sender id, sender domain, content and time in this order, and a
        // reader must follow it.
        dest.writeString(mBingId);
        dest.writeString(mFromUserId);
        dest.writeString(mFromDomainId);
        dest.writeString(mContent);
        dest.writeLong(mTime);
    }
}
