/*
 * Callbacks for taps on a bing's hyperlinks and attachments.
 */
package com.selnotro.atwork.modules.bing.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;

/**
 * Taps on a bing's links and files.
 */
public interface BingMediaListener {

    void onHyperlinkClick(BingHyperlink hyperlink);

    /**
     * Open and download are separate callbacks for the same attachment.
     */
    void onAttachmentOpen(BingAttachment attachment);

    void onAttachmentDownload(BingAttachment attachment);
}
