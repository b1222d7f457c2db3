package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;

/**
 * A cloud drive ("Dropbox"): whose it is, in which domain.
 */
public class Dropbox implements Serializable {

    public enum OwnerType {
        User,
        Discussion
    }

    public String mDomainId;

    public String mSourceId;

    public OwnerType mSourceType;
}
