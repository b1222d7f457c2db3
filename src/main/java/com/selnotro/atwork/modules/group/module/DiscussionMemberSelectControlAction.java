/*
 * Holds the settings for picking members of one discussion (title, chosen items, limit, single or
 * multi choice, discussion id and select type) and flattens them into a Parcel and back.
 * writeToParcel and DiscussionMemberSelectControlCreator.createFromParcel must keep the same field
 * order. The last two fields are restored through setters after the four-argument constructor
 * runs. Only setSelectedItems also pushes a non-empty list into
 * UserSelectActivity.SelectedContactHolder.
 */
package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DiscussionMemberSelectControlAction implements Parcelable {


    private String title;

    /**
     * Each item must implement Parcelable, because writeToParcel casts it before writing.
     */
    private List<? extends ShowListItem> selectedItems;

    /**
     * 最大可选数目
     */
    private int limit = -1;

    /**
     * true -> multi; false -> select
     */
    private boolean multiSelect = false;

    /** The discussion whose members are offered. */
    private String discussionId;

    /** What the pick is for: 2 = the discussion's new owner. */
    private int selectType;

    public final void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public final String getDiscussionId() {
        return this.discussionId;
    }

    public final void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public final int getSelectType() {
        return this.selectType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final boolean isMultiSelect() {
        return this.multiSelect;
    }

    public final void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }



    /**
     * Unlike the constructors and createFromParcel, this also shares the list with
     * SelectedContactHolder. A null or empty list is stored here but leaves the holder as it was.
     */
    public final void setSelectedItems(List<? extends ShowListItem> value) {
        this.selectedItems = value;

        // 不为空时同步到已选联系人
        if ((!CollectionUtil.isEmpty(value))) {
            UserSelectActivity.SelectedContactHolder.setSelectedContacts(value);

        }
    }

    /**
     * Sets only these four fields. discussionId stays null and selectType stays 0 until their
     * setters run, and the list is not synced to SelectedContactHolder.
     */
    public DiscussionMemberSelectControlAction(String title, List<? extends ShowListItem> selectedItems, int limit, boolean multiSelect) {
        this.title = title;
        this.selectedItems = selectedItems;
        this.limit = limit;
        this.multiSelect = multiSelect;
    }

    public DiscussionMemberSelectControlAction() {
        this(null, null, -1, false);
    }


    /**
     * Android looks up this public static CREATOR field by name to rebuild the object from a
     * Parcel.
     */
    public static final Creator CREATOR = new DiscussionMemberSelectControlCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Layout: title, a list flag, then the size and items when the list is non-null, limit,
     * multiSelect as 1 or 0, discussionId, selectType. A null list writes just 0, while an empty
     * list writes 1 then 0, so the reader rebuilds null and empty as distinct values.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        if (this.selectedItems != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.selectedItems.size());
            Iterator iterator = this.selectedItems.iterator();
            while (iterator.hasNext()) {
                parcel.writeParcelable((Parcelable) iterator.next(), i);
            }
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(this.limit);
        parcel.writeInt(this.multiSelect ? 1 : 0);
        parcel.writeString(this.discussionId);
        parcel.writeInt(this.selectType);
    }

    public static final class DiscussionMemberSelectControlCreator implements Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads in the order writeToParcel wrote, loading items with this class's class
            // loader. The action is built by the constructor rather than setSelectedItems, so
            // restoring it does not update SelectedContactHolder.
            final String title = in.readString();
            ArrayList selectedItems = null;
            if (in.readInt() != 0) {
                int size = in.readInt();
                selectedItems = new ArrayList<ShowListItem>(size);
                int i = 0;
                for (; i != size; i++)
                    selectedItems.add((ShowListItem) in.readParcelable(DiscussionMemberSelectControlAction.class.getClassLoader()));
            }
            final int limit = in.readInt();
            final boolean multiSelect = in.readInt() != 0;
            DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction(title, selectedItems, limit, multiSelect);
            // discussionId and selectType come last in the parcel, so they are read only after the
            // constructed object exists.
            action.setDiscussionId(in.readString());
            action.setSelectType(in.readInt());
            return action;
        }

        @Override
        public final Object[] newArray(int i) {
            return new DiscussionMemberSelectControlAction[i];
        }
    }
}
