package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.infrastructure.model.chat.ChatNotificationMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.friend.FriendNotifyMessage;

/**
 * Builds the system notices shown in chats.
 */
public class NotifyMessageFactory {

    /**
     * The notice, in the chat with {@code from}, that a friend request was accepted. It keeps the
     * friend event's delivery id and time, and shows the name the event gives {@code from}.
     */
    public static ChatNotificationMessage createFriendNotifyMessage(String text, String from, String domainId, FriendNotifyMessage friendMessage) {
        ChatNotificationMessage message = new ChatNotificationMessage();
        message.deliveryId = friendMessage.deliveryId;
        message.deliveryTime = friendMessage.deliveryTime;
        message.from = from;
        message.mFromDomain = domainId;
        // When from is the addresser, the addresser's name is shown, otherwise the operator's.
        // from must not be null.
        message.mDisplayName = from.equals(friendMessage.mAddresser.mUserId) ? friendMessage.mAddresser.mName : friendMessage.mOperator.mName;
        message.content = text;
        return message;
    }
}
