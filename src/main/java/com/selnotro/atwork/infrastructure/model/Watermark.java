/*
 * Pairs a source id with the kind of source; the empty constructor leaves both fields null, the
 * other sets both.
 */
package com.selnotro.atwork.infrastructure.model;

/**
 * A source whose screens show a watermark.
 */
public class Watermark {

    public enum SourceType {
        DISCUSSION
    }

    public String mSourceId;

    public SourceType mType;

    public Watermark() {
    }

    public Watermark(String sourceId, SourceType type) {
        mSourceId = sourceId;
        mType = type;
    }
}
