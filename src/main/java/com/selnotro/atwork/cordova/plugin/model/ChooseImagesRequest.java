package com.selnotro.atwork.cordova.plugin.model;

import java.io.Serializable;

/**
 * A web page's request to choose images: whether originals are wanted, and how many and how large.
 */
public class ChooseImagesRequest implements Serializable {

    public boolean originalMode;

    /**
     * Set by default, so a request that names no limits still has one.
     */
    public ChooseLimit chooseLimit = new ChooseLimit();

    public boolean isOriginalMode() {
        return originalMode;
    }

    /**
     * Sizes in bytes; -1 means no limit.
     */
    public static class ChooseLimit implements Serializable {

        /**
         * Nine images unless the request asks for another count.
         */
        public int maxSelectCount = 9;

        public long maxSingleSize = -1;

        public long maxTotalSize = -1;
    }
}
