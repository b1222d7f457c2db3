package com.selnotro.atwork.modules.group.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectAction;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectMode;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity.SendMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Parcelable configuration for the user selector: modes, selected and preselected items, messages
 * to send, hint and display flags.
 */
public final class UserSelectControlAction implements Parcelable {


    private SelectMode selectMode;

    private SendMode selectType;
    
    private List<? extends ShowListItem> selectedItems;
    private boolean showCheckbox;
    private boolean allowEmpty;

    /**
     * 默认 为null
     */
    private Boolean showAll;
    private boolean enableSearch;
    private List<? extends ChatPostMessage> postItems;
    private String hint;

    private SelectAction actionType;

    private Boolean multiConfirm;

    private ArrayList<? extends ShowListItem> preselected;

    /**
     * 多选器, 最大可选, -1 -> 不设定
     */
    private int max;



    public final SelectMode getSelectMode() {
        return this.selectMode;
    }

    public final void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public final SendMode getSelectType() {
        return this.selectType;
    }

    public final void setSelectType(SendMode selectType) {
        this.selectType = selectType;
    }


    public final boolean isShowCheckbox() {
        return this.showCheckbox;
    }

    public final void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public final boolean isAllowEmpty() {
        return this.allowEmpty;
    }

    public final void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public final Boolean getShowAll() {
        return this.showAll;
    }

    public final void setShowAll(Boolean showAll) {
        this.showAll = showAll;
    }


    public final boolean isEnableSearch() {
        return this.enableSearch;
    }

    public final void setEnableSearch(boolean enableSearch) {
        this.enableSearch = enableSearch;
    }

    /**
     * Unchecked cast. The stored list is returned as is, not copied.
     */
    public final List<ChatPostMessage> getPostItems() {
        return (List<ChatPostMessage>) this.postItems;
    }

    public final void setPostItems(List<? extends ChatPostMessage> postItems) {
        this.postItems = postItems;
    }

    public final String getHint() { return this.hint; }

    public final void setHint(String hint) { this.hint = hint; }

    public final SelectAction getActionType() { return this.actionType; }

    public final void setActionType(SelectAction actionType) { this.actionType = actionType; }

    public final void setSelectAction(SelectAction actionType) { setActionType(actionType); }

    public final void setSelectedContacts(List<? extends ShowListItem> value) { setSelectedItems(value); }

    /** The tag of the opening screen, kept as the hint. */
    public final void setFromTag(String fromTag) { setHint(fromTag); }

    public final Boolean getMultiConfirm() { return this.multiConfirm; }

    public final void setMultiConfirm(Boolean multiConfirm) { this.multiConfirm = multiConfirm; }

    public final ArrayList<? extends ShowListItem> getPreselected() {
        return this.preselected;
    }

    public final void setPreselected(ArrayList<? extends ShowListItem> value) {
        this.preselected = value;
    }

    /**
     * 多选器, 最大可选, -1 -> 不设定
     */
    public final int getMax() {
        return this.max;
    }

    /**
     * 多选器, 最大可选, -1 -> 不设定
     */
    public final void setMax(int max) {
        this.max = max;
    }

    /**
     * Only a non-empty list is pushed into the shared SelectedContactHolder. Null or empty leaves
     * the holder unchanged.
     */
    public final void setSelectedItems(List<? extends ShowListItem> value) {
        this.selectedItems = value;

        // 不为空时同步到已选联系人
        if ((!CollectionUtil.isEmpty(value))) {
            UserSelectActivity.SelectedContactHolder.setSelectedContacts(value);

        }
    }

    /**
     * This does not sync selectedItems to SelectedContactHolder; only setSelectedItems does.
     */
    public UserSelectControlAction(SelectMode selectMode, SendMode selectType, List<? extends ShowListItem> selectedItems, boolean showCheckbox, boolean allowEmpty, Boolean showAll, boolean enableSearch, List<? extends ChatPostMessage> postItems, String hint, SelectAction actionType, Boolean multiConfirm, ArrayList<? extends ShowListItem> preselected, int max) {
        this.selectMode = selectMode;
        this.selectType = selectType;
        this.selectedItems = selectedItems;
        this.showCheckbox = showCheckbox;
        this.allowEmpty = allowEmpty;
        this.showAll = showAll;
        this.enableSearch = enableSearch;
        this.postItems = postItems;
        this.hint = hint;
        this.actionType = actionType;
        this.multiConfirm = multiConfirm;
        this.preselected = preselected;
        this.max = max;
    }

    public UserSelectControlAction() {

        // Defaults: SELECT mode, checkbox shown, search enabled, empty selection not allowed, max
        // -1 (no limit), all other fields null.
        this(SelectMode.SELECT, null, null, true, false, null, true,
                null, null, null, null, null, -1);
    }


    public static final Parcelable.Creator CREATOR = new UserSelectControlCreator();

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here must stay identical to createFromParcel. Each nullable value is written
     * as a 1/0 presence flag followed by the value. Lists add a size before their items, e.g. two
     * items give 1, 2, item, item.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // selectMode has no presence flag, so a null selectMode throws NullPointerException at
        // name().
        parcel.writeString(this.selectMode.name());
        SendMode selectType = this.selectType;
        if (selectType != null) {
            parcel.writeInt(1);
            parcel.writeString(selectType.name());
        } else {
            parcel.writeInt(0);
        }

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

        parcel.writeInt(this.showCheckbox ? 1 : 0);
        parcel.writeInt(this.allowEmpty ? 1 : 0);
        // showAll is tri-state. A flag of 0 restores null; otherwise the next int holds true or
        // false.
        Boolean showAll = this.showAll;
        if (showAll != null) {
            parcel.writeInt(1);
            parcel.writeInt(showAll ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }

        parcel.writeInt(this.enableSearch ? 1 : 0);
        if (this.postItems != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.postItems.size());
            Iterator iterator = this.postItems.iterator();
            while (iterator.hasNext()) {
                // Post messages travel as Serializable, unlike the Parcelable user items. Each one
                // must implement Serializable or the cast fails.
                parcel.writeSerializable((Serializable) iterator.next());
            }
        } else {
            parcel.writeInt(0);
        }

        // writeString accepts null, so hint needs no presence flag.
        parcel.writeString(this.hint);
        SelectAction actionType = this.actionType;
        if (actionType != null) {
            parcel.writeInt(1);
            parcel.writeString(actionType.name());
        } else {
            parcel.writeInt(0);
        }

        Boolean multiConfirm = this.multiConfirm;
        if (multiConfirm != null) {
            parcel.writeInt(1);
            parcel.writeInt(multiConfirm ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }


        if (this.preselected != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.preselected.size());
            Iterator iterator = this.preselected.iterator();
            while (iterator.hasNext()) {
                parcel.writeParcelable((Parcelable) iterator.next(), i);
            }
        } else {
            parcel.writeInt(0);
        }

        // max must stay the last value written, because the creator reads it inline as the final
        // constructor argument.
        parcel.writeInt(this.max);
    }

    public static final class UserSelectControlCreator implements Parcelable.Creator {


        @Override
        public final Object createFromParcel(Parcel in) {
            // Enums travel by name(). valueOf throws IllegalArgumentException if the name matches
            // no constant.
            final SelectMode selectMode = Enum.valueOf(SelectMode.class, in.readString());
            SendMode selectType = null;
            if (in.readInt() != 0) {
                selectType = Enum.valueOf(SendMode.class, in.readString());
            }

            ArrayList selectedItems = null;
            if (in.readInt() != 0) {
                final int s = in.readInt();
                selectedItems = new ArrayList<ShowListItem>(s);
                int i = 0;
                for (; i != s; i++) {
                    // Items are read with this class's class loader so their concrete Parcelable
                    // types can be found.
                    selectedItems.add((ShowListItem) in.readParcelable(com.selnotro.atwork.modules.group.module.UserSelectControlAction.class.getClassLoader()));
                }
            }

            final boolean showCheckbox = in.readInt() != 0;
            final boolean allowEmpty = in.readInt() != 0;
            Boolean showAll = null;
            if (in.readInt() != 0) {
                showAll = (in.readInt() != 0);
            }

            final boolean enableSearch = in.readInt() != 0;
            ArrayList postItems = null;
            if (in.readInt() != 0) {
                int i = in.readInt();
                postItems = new ArrayList<ChatPostMessage>(i);
                int j = 0;
                for (; j != i; j++)
                    postItems.add((ChatPostMessage) in.readSerializable());
            }
            final String hint = in.readString();
            SelectAction actionType = null;
            if (in.readInt() != 0) {
                actionType = Enum.valueOf(SelectAction.class, in.readString());
            }
            Boolean multiConfirm = null;
            if (in.readInt() != 0) {
                final boolean flag = in.readInt() != 0 ? true: false;
                multiConfirm = flag;
            }

            ArrayList preselected = null;
            if (in.readInt() != 0) {
                int k = in.readInt();
                preselected = new ArrayList<ShowListItem>(k);
                int l = 0;
                for (; l != k; l++)
                    preselected.add((ShowListItem) in.readParcelable(UserSelectControlAction.class.getClassLoader()));
            }

            // The trailing readInt() is max. It only lines up while max is the final int written
            // by writeToParcel.
            return new UserSelectControlAction(selectMode, selectType, selectedItems, showCheckbox, allowEmpty, showAll, enableSearch, postItems, hint, actionType, multiConfirm, preselected, in.readInt());
        }

        @Override
        public final Object[] newArray(int size) {
            return new UserSelectControlAction[size];
        }
    }
}
