package com.selnotro.atwork.infrastructure.model.voip;

/**
 * The group a VoIP meeting is held in.
 */
public class VoipMeetingGroup {
}
