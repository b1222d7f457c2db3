package com.selnotro.atwork.infrastructure.newmessage.post.bing;

/**
 * A hyperlink or an attachment of a bing.
 */
public abstract class BingItem {

    /**
     * Used as the link's caption, or as the attachment's file name.
     */
    public String mTitle;

    public String getTitle() {
        return mTitle;
    }
}
