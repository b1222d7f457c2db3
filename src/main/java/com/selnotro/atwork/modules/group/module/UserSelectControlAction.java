/*
 * Holds the user selector's settings (select and send modes, chosen and preselected items, chat
 * messages to send, a tag string, several flags and a maximum) and flattens them into a Parcel and
 * back. Fields are filled by setters, or all at once by the thirteen-argument constructor.
 * writeToParcel and UserSelectControlCreator.createFromParcel must handle the fields in the same
 * order, with an int presence flag ahead of sendMode, selectAction, both Boolean fields and all
 * three lists. Only setSelectedContacts also copies a non-empty selection into
 * UserSelectActivity.SelectedContactHolder.
 */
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
 * to send, the opening screen's tag and display flags.
 */
public final class UserSelectControlAction implements Parcelable {


    /**
     * Must be non-null when writeToParcel runs, since that method calls name() on it. The
     * no-argument constructor sets it to SELECT.
     */
    private SelectMode selectMode;

    /**
     * Nullable. The no-argument constructor leaves it null, and writeToParcel puts a presence flag
     * before it.
     */
    private SendMode sendMode;
    
    /**
     * Set by the constructor or by setSelectedContacts. Each item must implement Parcelable,
     * because writeToParcel casts it.
     */
    private List<? extends ShowListItem> selectedItems;
    /**
     * Plain booleans, parcelled as 1 or 0 with no presence flag.
     */
    private boolean notAllowedSelected;
    private boolean allowEmpty;

    /**
     * 默认 为null
     */
    private Boolean suggestiveHideMe;
    private boolean sendAsOneMessage;
    /**
     * Each message must implement Serializable. These are written with writeSerializable, unlike
     * the item lists, which go as Parcelables.
     */
    private List<? extends ChatPostMessage> postItems;
    private String fromTag;

    /**
     * Nullable; parcelled as a flag plus its name().
     */
    private SelectAction selectAction;

    /**
     * Tri-state like suggestiveHideMe: null survives parcelling through its presence flag.
     */
    private Boolean mandatoryFilterSenior;

    /**
     * Kept separate from selectedItems and never passed to SelectedContactHolder here. Each entry
     * must implement Parcelable.
     */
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

    public final SendMode getSendMode() {
        return this.sendMode;
    }

    public final void setSendMode(SendMode sendMode) {
        this.sendMode = sendMode;
    }


    public final boolean isNotAllowedSelected() {
        return this.notAllowedSelected;
    }

    public final void setNotAllowedSelected(boolean notAllowedSelected) {
        this.notAllowedSelected = notAllowedSelected;
    }

    public final boolean isAllowEmpty() {
        return this.allowEmpty;
    }

    public final void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public final Boolean getSuggestiveHideMe() {
        return this.suggestiveHideMe;
    }

    public final void setSuggestiveHideMe(Boolean suggestiveHideMe) {
        this.suggestiveHideMe = suggestiveHideMe;
    }


    public final boolean isSendAsOneMessage() {
        return this.sendAsOneMessage;
    }

    public final void setSendAsOneMessage(boolean sendAsOneMessage) {
        this.sendAsOneMessage = sendAsOneMessage;
    }

    /**
     * Unchecked cast from the wildcard type. The stored list itself is returned rather than a
     * copy, so changes to it reach this object.
     */
    public final List<ChatPostMessage> getPostItems() {
        return (List<ChatPostMessage>) this.postItems;
    }

    public final void setPostItems(List<? extends ChatPostMessage> postItems) {
        this.postItems = postItems;
    }

    public final String getFromTag() { return this.fromTag; }

    public final void setFromTag(String fromTag) { this.fromTag = fromTag; }

    public final SelectAction getSelectAction() { return this.selectAction; }

    public final void setSelectAction(SelectAction selectAction) { this.selectAction = selectAction; }

    public final Boolean getMandatoryFilterSenior() { return this.mandatoryFilterSenior; }

    public final void setMandatoryFilterSenior(Boolean mandatoryFilterSenior) { this.mandatoryFilterSenior = mandatoryFilterSenior; }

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
     * Stores the list and, when it is non-empty, also hands it to SelectedContactHolder. A null or
     * empty list leaves the holder unchanged.
     */
    public final void setSelectedContacts(List<? extends ShowListItem> value) {
        this.selectedItems = value;

        // 不为空时同步到已选联系人
        if ((!CollectionUtil.isEmpty(value))) {
            UserSelectActivity.SelectedContactHolder.setSelectedContacts(value);

        }
    }

    /**
     * This does not sync selectedItems to SelectedContactHolder; only setSelectedContacts does.
     */
    public UserSelectControlAction(SelectMode selectMode, SendMode sendMode, List<? extends ShowListItem> selectedItems, boolean notAllowedSelected, boolean allowEmpty, Boolean suggestiveHideMe, boolean sendAsOneMessage, List<? extends ChatPostMessage> postItems, String fromTag, SelectAction selectAction, Boolean mandatoryFilterSenior, ArrayList<? extends ShowListItem> preselected, int max) {
        this.selectMode = selectMode;
        this.sendMode = sendMode;
        this.selectedItems = selectedItems;
        this.notAllowedSelected = notAllowedSelected;
        this.allowEmpty = allowEmpty;
        this.suggestiveHideMe = suggestiveHideMe;
        this.sendAsOneMessage = sendAsOneMessage;
        this.postItems = postItems;
        this.fromTag = fromTag;
        this.selectAction = selectAction;
        this.mandatoryFilterSenior = mandatoryFilterSenior;
        this.preselected = preselected;
        this.max = max;
    }

    public UserSelectControlAction() {

        // Defaults: SELECT mode, contacts passed in stay picked, sent as one message, empty
        // selection not allowed, max -1 (no limit), all other fields null.
        this(SelectMode.SELECT, null, null, true, false, null, true,
                null, null, null, null, null, -1);
    }


    /**
     * Android looks up this public static CREATOR field by name to rebuild the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new UserSelectControlCreator();

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Enums are written by name() and read back with Enum.valueOf, so the written name must
        // match a constant of the same enum when it is read.
        parcel.writeString(this.selectMode.name());
        SendMode sendMode = this.sendMode;
        // Pattern for each nullable field: an int 1 followed by the value, or a lone 0 for null.
        if (sendMode != null) {
            parcel.writeInt(1);
            parcel.writeString(sendMode.name());
        } else {
            parcel.writeInt(0);
        }

        // For a list of two items this writes 1, 2, then both items. An empty list writes 1, 0 and
        // a null one writes only 0, so null and empty stay distinct.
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

        parcel.writeInt(this.notAllowedSelected ? 1 : 0);
        parcel.writeInt(this.allowEmpty ? 1 : 0);
        // suggestiveHideMe is tri-state. A flag of 0 restores null; otherwise the next int holds
        // true or false.
        Boolean suggestiveHideMe = this.suggestiveHideMe;
        if (suggestiveHideMe != null) {
            parcel.writeInt(1);
            parcel.writeInt(suggestiveHideMe ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }

        parcel.writeInt(this.sendAsOneMessage ? 1 : 0);
        if (this.postItems != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.postItems.size());
            Iterator iterator = this.postItems.iterator();
            while (iterator.hasNext()) {
                parcel.writeSerializable((Serializable) iterator.next());
            }
        } else {
            parcel.writeInt(0);
        }

        // writeString accepts null, so fromTag needs no presence flag.
        parcel.writeString(this.fromTag);
        SelectAction selectAction = this.selectAction;
        if (selectAction != null) {
            parcel.writeInt(1);
            parcel.writeString(selectAction.name());
        } else {
            parcel.writeInt(0);
        }

        Boolean mandatoryFilterSenior = this.mandatoryFilterSenior;
        if (mandatoryFilterSenior != null) {
            parcel.writeInt(1);
            parcel.writeInt(mandatoryFilterSenior ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }


        // Same flag, size and items layout as selectedItems.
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

        // max goes last and is read last, as the final constructor argument in createFromParcel.
        parcel.writeInt(this.max);
    }

    public static final class UserSelectControlCreator implements Parcelable.Creator {


        @Override
        public final Object createFromParcel(Parcel in) {
            // Each read must match the write order exactly; one missing or extra read shifts every
            // later field.
            final SelectMode selectMode = Enum.valueOf(SelectMode.class, in.readString());
            SendMode sendMode = null;
            if (in.readInt() != 0) {
                sendMode = Enum.valueOf(SendMode.class, in.readString());
            }

            ArrayList selectedItems = null;
            if (in.readInt() != 0) {
                final int size = in.readInt();
                selectedItems = new ArrayList<ShowListItem>(size);
                int i = 0;
                for (; i != size; i++) {
                    // Items are loaded with this class's class loader.
                    selectedItems.add((ShowListItem) in.readParcelable(UserSelectControlAction.class.getClassLoader()));
                }
            }

            final boolean notAllowedSelected = in.readInt() != 0;
            final boolean allowEmpty = in.readInt() != 0;
            Boolean suggestiveHideMe = null;
            // The first int is the presence flag and the second is the value: 1,1 gives TRUE, 1,0
            // gives FALSE, and 0 alone gives null.
            if (in.readInt() != 0) {
                suggestiveHideMe = (in.readInt() != 0);
            }

            final boolean sendAsOneMessage = in.readInt() != 0;
            ArrayList postItems = null;
            if (in.readInt() != 0) {
                int size = in.readInt();
                postItems = new ArrayList<ChatPostMessage>(size);
                int j = 0;
                // readSerializable here matches writeSerializable in writeToParcel.
                for (; j != size; j++)
                    postItems.add((ChatPostMessage) in.readSerializable());
            }
            final String fromTag = in.readString();
            SelectAction selectAction = null;
            if (in.readInt() != 0) {
                selectAction = Enum.valueOf(SelectAction.class, in.readString());
            }
            Boolean mandatoryFilterSenior = null;
            if (in.readInt() != 0) {
                mandatoryFilterSenior = in.readInt() != 0;
            }

            ArrayList preselected = null;
            if (in.readInt() != 0) {
                int size = in.readInt();
                preselected = new ArrayList<ShowListItem>(size);
                int l = 0;
                for (; l != size; l++)
                    preselected.add((ShowListItem) in.readParcelable(UserSelectControlAction.class.getClassLoader()));
            }

            // Arguments are evaluated left to right, and all the others are locals already read,
            // so in.readInt() runs after preselected and yields max. The object is built through
            // the constructor, so SelectedContactHolder is not updated.
            return new UserSelectControlAction(selectMode, sendMode, selectedItems, notAllowedSelected, allowEmpty, suggestiveHideMe, sendAsOneMessage, postItems, fromTag, selectAction, mandatoryFilterSenior, preselected, in.readInt());
        }

        @Override
        public final Object[] newArray(int size) {
            return new UserSelectControlAction[size];
        }
    }
}
