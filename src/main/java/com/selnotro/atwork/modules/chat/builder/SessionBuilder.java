/*
 * Holds a session's type, name, identifier, domain id and organization id in public fields. They
 * are filled through setters that each return the same builder, so the calls chain.
 */
package com.selnotro.atwork.modules.chat.builder;

import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * What a session should be, for SessionManager.createOrUpdateSession.
 */
public class SessionBuilder {

    public SessionType type;

    public String name;

    public String identifier;

    public String domainId;

    /**
     * create leaves this null; only setOrgId fills it.
     */
    public String orgId;

    /**
     * The session of a chat with the item (a person or a discussion).
     */
    public static SessionBuilder create(SessionType type, ShowListItem item) {
        // Takes the item's id as the identifier, its title as the name and its domain id as the
        // domain.
        return newBuilder().setType(type).setIdentifier(item.getId()).setName(item.getTitle()).setDomainId(item.getDomainId());
    }

    public static SessionBuilder newBuilder() {
        return new SessionBuilder();
    }

    public SessionBuilder setType(SessionType type) {
        this.type = type;
        return this;
    }

    public SessionBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public SessionBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public SessionBuilder setDomainId(String domainId) {
        this.domainId = domainId;
        return this;
    }

    public SessionBuilder setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }
}
