/*
 * Holds the description of one sticker (category, index, tag, name, pixel size and file extension)
 * and lets Android pass it between components as a Parcelable. Values are written to and read from
 * the Parcel in one fixed order: category, index, tag, name, width, height, extension. Both sides
 * must change together. Identity rests on category, name and index only.
 */
package com.w6s.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 表情
 */
public final class StickerItem implements Parcelable {
    public static final Companion Companion = new Companion(null);
    /**
     * Android calls CREATOR to rebuild items from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "source");
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    /**
     * These defaults hold until a constructor assigns values: index -1, size 80 by 80 and a ".png"
     * extension.
     */
    private int index = -1;
    private String category = "";
    private String tag = "";
    private String name = "";
    private int width = 80;
    private int height = 80;
    private String extension = ".png";

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getCategory() {
        return this.category;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getName() {
        return this.name;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getExtension() {
        return this.extension;
    }

    /**
     * The endFixed argument becomes the extension, and the arguments overwrite every default set
     * above.
     */
    public StickerItem(String category, int index, String tag, String name, int width, int height, String endFixed) {
        Intrinsics.checkParameterIsNotNull(category, "category");
        Intrinsics.checkParameterIsNotNull(tag, "tag");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(endFixed, "endFixed");
        this.index = -1;
        this.category = "";
        this.tag = "";
        this.name = "";
        this.width = 80;
        this.height = 80;
        this.extension = ".png";
        this.category = category;
        this.index = index;
        this.tag = tag;
        this.name = name;
        this.width = width;
        this.height = height;
        this.extension = endFixed;
    }

    public StickerItem(Parcel in) {
        Intrinsics.checkParameterIsNotNull(in, "source");
        this.index = -1;
        this.category = "";
        this.tag = "";
        this.name = "";
        this.width = 80;
        this.height = 80;
        this.extension = ".png";
        // Each read must mirror writeToParcel position by position; reading width before index,
        // for example, would put the wrong int in each field.
        this.category = in.readString();
        this.index = in.readInt();
        this.tag = in.readString();
        this.name = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.extension = in.readString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj != null && obj instanceof StickerItem) {
            StickerItem item = (StickerItem) obj;
            // Tag, width, height and extension are ignored, so two items that differ only in tag
            // are equal. Index is compared by integer value.
            if (item.getCategory().equals(this.category) && item.getName().equals(this.name) && Integer.valueOf(item.getIndex()).equals(Integer.valueOf(this.index))) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with multiplier 31: category hash 2, name hash
        // 3 and index 4 give (2*31+3)*31+4 = 2019.
        return (this.category.hashCode() * 31 + this.name.hashCode()) * 31 + this.index;
    }

    @Override
    public int describeContents() {
        // Zero reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkParameterIsNotNull(dest, "dest");
        dest.writeString(this.category);
        dest.writeInt(this.index);
        dest.writeString(this.tag);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.extension);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
