/*
 * Wraps a plain string as a list item, so section headers and tips can sit in the same result list
 * as real hits; SearchResultListAdapter tells it apart by its type and colours it by isTip.
 */
package com.selnotro.atwork.modules.search.model;

import android.os.Parcel;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * A section title in a result list, or a tip when {@link #isTip}.
 */
public class SearchTextTitleItem implements ShowListItem {

    public String title;

    public boolean isTip;

    public SearchTextTitleItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getId() {
        // The title doubles as the id, so two headers with the same text share an id.
        return title;
    }

    @Override
    public String getDomainId() {
        return null;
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
        dest.writeString(title);
    }
}
