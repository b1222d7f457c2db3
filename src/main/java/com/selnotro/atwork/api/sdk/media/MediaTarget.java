package com.selnotro.atwork.api.sdk.media;

/**
 * What a media on the server is for.
 */
public class MediaTarget {

    /**
     * The kinds of media a download can be for.
     */
    public enum Category {
        FILE,
        IMAGE
    }
}
