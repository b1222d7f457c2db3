/*
 * Lets an emoji picker report either a chosen emoji or a chosen sticker.
 */
package com.w6s.emoji;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 *  表情选择回调
 */
public interface EmojiSelectListener {
    void onEmojiSelected(Emojicon emoji);

    void onStickerSelected(StickerItem sticker);
}
