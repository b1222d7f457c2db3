package com.selnotro.atwork.api.sdk.net;

/**
 * Which version of an image the server is asked for.
 */
public class ImageQuality {

    /**
     * ORIGINAL is the only size, so every download asks for the full image.
     */
    public enum Size {
        ORIGINAL
    }
}
