package com.w6s.emoji;

/**
 *  表情选择回调
 */
public interface EmojiSelectListener {
    /**
     * Called when an emoji is selected; sticker selections go to onStickerSelected.
     */
    void onEmojiSelected(com.rockerhieu.emojicon.a.a_2 emoji);

    void onStickerSelected(StickerItem sticker);
}
