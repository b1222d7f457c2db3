package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One entry of the chat list: a chat or a notice source, keyed by its identifier.
 */
public class ChatSession implements Serializable {

    public String identifier;

    public SessionType type;

    public String name;

    public String domainId;

    /** The organization an organization session belongs to. */
    public String orgId;

    public String lastMessageText;

    public long lastTimestamp;

    /** 1: pinned at the top of the list; 0: not; 2: it can't be pinned. */
    public int top;

    public SessionEntryType entryType;

    /** What the entry opens (a URL for To_URL). */
    public String entryValue;

    public enum SessionEntryType {
        To_URL
    }

    /**
     * The delivery ids of the unread messages; a message counts once.
     */
    private final Set<String> unreadIds = new LinkedHashSet<>();

    /**
     * An id that is already counted leaves getUnread() unchanged, so a redelivered message counts
     * once. Ids keep their arrival order.
     */
    public void addUnread(String deliveryId) {
        unreadIds.add(deliveryId);
    }

    public int getUnread() {
        return unreadIds.size();
    }

    /**
     * What the last message is shown as in the chat list.
     */
    public enum MessageShowType {
        Text, At, Emergency, RedEnvelope, Audio
    }

    /**
     * How the unread messages are shown: a dot, an icon, or their number.
     */
    public enum NewMessageType {
        Number, RedDot, Icon
    }

    /**
     * A new session shows as sent, as text, and with a numbered badge until these are set.
     */
    public com.selnotro.atwork.infrastructure.newmessage.ChatStatus lastMessageStatus = com.selnotro.atwork.infrastructure.newmessage.ChatStatus.Sended;

    public MessageShowType lastMessageShowType = MessageShowType.Text;

    /** The unsent text typed in the session. */
    public String draft;

    public NewMessageType newMessageType = NewMessageType.Number;

    /** The icon shown for the unread messages, with NewMessageType.Icon. */
    public String newMessageContent;

    public boolean mute;

    /**
     * Only 1 counts as pinned. Both 0 and 2 (can't be pinned) read as not pinned.
     */
    public boolean isTop() {
        return 1 == top;
    }
}
