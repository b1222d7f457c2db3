package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

/**
 * The VoIP meeting the user is in. The VoIP SDK and its meeting server can't be had here, so this
 * keeps the meeting state alone: there is no meeting unless one is set.
 */
public class VoipManager {

    private static final VoipManager sInstance = new VoipManager();

    private MeetingInfo mMeetingInfo;

    public static VoipManager getInstance() {
        return sInstance;
    }

    /**
     * @return the meeting the user is in, or null
     */
    public MeetingInfo getMeetingInfo() {
        return mMeetingInfo;
    }

    /**
     * The call in progress; never null: without a meeting it is not active.
     */
    public CurrentCall getCurrentCall() {
        // A new object each call holds the meeting as it is now. It does not follow a later
        // setMeetingInfo or leaveMeeting.
        return new CurrentCall(mMeetingInfo);
    }

    public static class CurrentCall {
        private final MeetingInfo mMeeting;

        CurrentCall(MeetingInfo meeting) {
            mMeeting = meeting;
        }

        public boolean isActive() {
            return null != mMeeting;
        }
    }

    public void setMeetingInfo(MeetingInfo meetingInfo) {
        mMeetingInfo = meetingInfo;
    }

    /**
     * Leaves the meeting if the user is in it.
     */
    public static void leaveMeeting(Context context, Object meeting, Object call, String meetingId, UserHandleInfo user, OnHandleListener listener) {
        MeetingInfo current = sInstance.mMeetingInfo;
        // A different meeting id leaves the current meeting set and reports -1.
        if (null == current || !current.getMeetingId().equals(meetingId)) {
            listener.onError(-1, "Not in the meeting");
            return;
        }
        // Cleared before the listener runs, so the listener already sees no meeting.
        sInstance.mMeetingInfo = null;
        listener.onSuccess();
    }

    public static class MeetingInfo {

        private final String mMeetingId;

        public MeetingInfo(String meetingId) {
            mMeetingId = meetingId;
        }

        public String getMeetingId() {
            return mMeetingId;
        }
    }

    public interface OnHandleListener {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }
}
