package com.selnotro.atwork.infrastructure.model;

import java.io.Serializable;

/**
 * A cloud drive ("Dropbox"): whose it is, in which domain.
 */
public class Dropbox implements Serializable {

    public enum OwnerType {
        User,
        Discussion
    }

    public String mDomainId;

    public String mSourceId;

    public OwnerType mSourceType;

    /**
     * The signed-in user's own drive, to save the chat's file in.
     */
    public static Dropbox fromChatFile(android.app.Activity activity, com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage message) {
        // Without a signed-in user the drive keeps the User type but has no owner id or domain.
        com.selnotro.atwork.infrastructure.model.user.UserHandleInfo me = com.selnotro.atwork.AtworkApplication.getUserHandleInfo(activity);
        Dropbox dropbox = new Dropbox();
        dropbox.mSourceType = OwnerType.User;
        dropbox.mSourceId = null == me ? null : me.mUserId;
        dropbox.mDomainId = null == me ? null : me.mDomainId;
        return dropbox;
    }
}
