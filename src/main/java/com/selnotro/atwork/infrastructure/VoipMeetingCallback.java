/*
 * Declares the contract between a VoIP meeting and the code that drives it: notifications for
 * group, member, message, invitation and audio-level changes, plus queries for meeting id, group,
 * members, activity, video and mute state, and an action to leave.
 */
package com.selnotro.atwork.infrastructure;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingRole;

import java.util.ArrayList;
import java.util.List;

public interface VoipMeetingCallback {

    void onGroupUpdated(VoipMeetingGroup group);
    void onMembersUpdated(ArrayList<VoipMeetingMember> members);
    VoipMeetingGroup getMeetingGroup();
    /**
     * Implementations return an empty list rather than null when there are no members.
     */
    @NonNull
    List<VoipMeetingMember> getMembers();

    boolean isMeetingActive();
    void leaveMeeting();
    void onMessageReceived(String meetingAccountId, String content);
    void onMemberIdsInvited(List<String> memberIds);
    String getMeetingId();
    void onAudioLevelChanged(int audioLevel);
    boolean isVideoEnabled();
    boolean isMuted();

    void onMemberJoined(String memberAccountId);
    void onMemberLeft(String memberAccountId);
    void onMemberUpdated(@NonNull VoipMeetingMember member, VoipMeetingRole userRole);
}
