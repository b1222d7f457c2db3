package com.selnotro.atwork.infrastructure.model.voip;

/**
 * A member of a VoIP meeting.
 */
public class VoipMeetingMember {
}
