/*
 * Holds one bing search hit as a list entry: a contact's user and domain ids, plus how many of
 * their bings matched. As a ShowListItem it gives only an id and a domain. The title and avatar
 * are null, and no selection state is kept.
 */
package com.selnotro.atwork.infrastructure.model.bing;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A contact found by a bing search, with how many of their bings matched.
 */
public class BingWithContactSearch implements ShowListItem {

    public String mUserId;
    public String mDomainId;
    public int mCount;

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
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
        // A reader must take the values in this order: user id, domain id, then count.
        dest.writeString(mUserId);
        dest.writeString(mDomainId);
        dest.writeInt(mCount);
    }
}
