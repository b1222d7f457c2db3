package com.selnotro.atwork.infrastructure.model.voip;

/**
 * A member's role in a VoIP meeting.
 */
public enum VoipMeetingRole {
    /**
     * A meeting member has one of only two roles.
     */
    HOST,
    MEMBER
}
