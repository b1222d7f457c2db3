package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVideoMessage;

/**
 * Taps on the image and file replies of a bing.
 */
public interface BingActionListener {

    /**
     * An image reply arrives as a ChatVideoMessage, which is how BingService.toMessage builds it.
     */
    void onImageClick(ChatVideoMessage message);

    void onFileClick(ChatFileMessage message);
}
