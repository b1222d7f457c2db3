package com.w6s.emoji;

import com.selnotro.atwork.infrastructure.utils.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * 表情包设置
 */
public final class StickerGroup {
    private String name = "";
    private String title = "";
    private boolean enabled;
    private int order;
    /**
     * Marked transient, so default serialization leaves the sticker list out; the list is filled
     * in through setStickers.
     */
    private transient List<StickerItem> stickers = new ArrayList<>();

    public final String getName() {
        return this.name;
    }

    public final List<StickerItem> getStickers() {
        return this.stickers;
    }

    public final void setStickers(List<StickerItem> stickers) {
        Intrinsics.checkParameterIsNotNull(stickers, "stickers");
        this.stickers = stickers;
    }

    public StickerGroup(String name, String title, boolean enabled, int order) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.name = "";
        this.title = "";
        this.stickers = new ArrayList<>();
        this.name = name;
        this.title = title;
        this.enabled = enabled;
        this.order = order;
    }

    public final String getIconUri() {
        File[] files = (new File(FileManager.getInstance().getStickerDirPath(this.name))).listFiles();

        int count;
        // listFiles returns null when the directory is missing or is not a directory, and that
        // case ends in a null result. A directory holding only subdirectories also ends in null.
        if(files != null) {
            count = files.length;
        } else {
            count = 0;
        }

        if (count > 0) {
            int i = 0;

            // File.listFiles does not guarantee any order, so which file becomes the icon can
            // differ between systems.
            for(int length = files.length; i < length; ++i) {
                File file = files[i];
                if (file.isFile()) {
                    return "file://" + file.getAbsolutePath();
                }
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (obj != null && obj instanceof StickerGroup) {
            if (obj == this) {
                result = true;
            } else {
                result = ((StickerGroup) obj).name.equals(this.name);
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        String name = this.name;
        if (name == null) {
            Intrinsics.throwNpe();
        }

        return name.hashCode();
    }


}
