package com.selnotro.atwork.modules.chat.builder;

import com.selnotro.atwork.infrastructure.model.SessionType;

/**
 * What a session should be, for SessionManager.createOrUpdateSession.
 */
public class SessionBuilder {

    public SessionType type;

    public String name;

    public String identifier;

    public String domainId;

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
}
