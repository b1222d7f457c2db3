package com.selnotro.atwork.infrastructure.newmessage.post.chat;

/**
 * A chat message that carries a link; an org invite is one.
 */
public class ChatLinkMessage {

    /**
     * The sender.
     */
    public String from;

    /**
     * The sender's name as the sender sent it.
     */
    public String mMyName;

    public InviteContent mInviteContent = new InviteContent();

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
}
