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

    public void addUnread(String deliveryId) {
        unreadIds.add(deliveryId);
    }

    public int getUnread() {
        return unreadIds.size();
    }
}
