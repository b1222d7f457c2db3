package com.selnotro.atwork.infrastructure.newmessage.post.notify;

/**
 * The source of meeting notices: their session's identifier.
 */
public class MeetingSource {
    /**
     * The same value must be used wherever meeting notices are filed, or they land in separate
     * sessions.
     */
    public static final String FROM = "meeting_notice";
}
