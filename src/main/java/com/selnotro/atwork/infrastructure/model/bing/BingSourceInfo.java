package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.model.SourceType;

import java.io.Serializable;

/**
 * Where a new bing is started from.
 */
public class BingSourceInfo implements Serializable {

    /**
     * Serializing this object serializes the source type with it.
     */
    public SourceType mSourceType;

    public BingSourceInfo(SourceType sourceType) {
        mSourceType = sourceType;
    }
}
