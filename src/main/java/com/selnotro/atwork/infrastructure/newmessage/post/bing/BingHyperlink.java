package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A link of a bing: its address, cover and summary.
 */
public class BingHyperlink extends BingItem {

    /**
     * The address the link opens, as opposed to the cover image address below.
     */
    public String mUrl;

    public String mCoverUrl;

    public String mContent;

    public String getContent() {
        return mContent;
    }
}
