/*
 * Replaces, in the parent's part list, each part whose delivery id equals the changed item's. It
 * then saves the whole parent message through ChatSearchManager.
 */
package com.selnotro.atwork.modules.chat.item;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMultiPartMessage;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;

/**
 * Saves a changed part of a multipart message with its message.
 */
public class ItemUpdater {

    public static void updateItem(Context context, ChatMultiPartMessage parent, ChatPostMessage item) {
        for (int i = 0; i < parent.messages.size(); i++) {
            if (parent.messages.get(i).deliveryId.equals(item.deliveryId)) {
                parent.messages.set(i, item);
            }
        }
        // The parent is saved even when no part matched, and is then stored unchanged.
        ChatSearchManager.getInstance().updateMessage(context, parent);
    }
}
