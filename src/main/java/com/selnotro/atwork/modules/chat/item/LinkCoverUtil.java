package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;

/**
 * Where a link's cover image is: an address as it is, a media id on the server.
 */
public class LinkCoverUtil {

    public static String getCoverUrl(ChatLinkMessage.LinkInfo linkInfo) {
        String cover = linkInfo.avatar;
        // Null and empty covers come back unchanged. Anything starting with "http", including
        // "https", is taken as a full address.
        if (null == cover || cover.isEmpty() || cover.startsWith("http")) {
            return cover;
        }
        return UrlConstantManager.getInstance().getMediaUrl(cover, ImageQuality.Size.ORIGINAL);
    }
}
