package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A chat message that carries a link; an org invite is one.
 */
public class ChatLinkMessage extends ChatPostMessage {

    /**
     * What the link is shown as.
     */
    public enum ForwardMode {
        /**
         * Stored by name in forwardMode, not as the enum itself.
         */
        Link, BusinessCard, OrgInviteBody
    }

    /**
     * Holds an enum name such as "BusinessCard", so compare it against ForwardMode.X.toString().
     */
    public String forwardMode = ForwardMode.Link.toString();

    @Override
    public MessageType getMessageType() {
        return MessageType.Share;
    }

    /**
     * Never null as built, even for a business card or an invite.
     */
    public LinkInfo linkInfo = new LinkInfo();

    /**
     * Filled only when the link stands for an org invite; otherwise its fields stay null.
     */
    public InviteContent mInviteContent = new InviteContent();

    public String getForwardMode() {
        return forwardMode;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public InviteContent getInviteContent() {
        return mInviteContent;
    }

    /**
     * The org invite the link stands for.
     */
    public static class InviteContent {

        public String mOrgInviterName;

        /**
         * The user id of the org's owner.
         */
        public String mOrgOwner;

        public String mOrgName;

        public String mDescription;
    }

    /**
     * The linked page: its title, address and cover image.
     */
    public static class LinkInfo {
        public String title;
        public String url;
        public String avatar;
    }
}
