package com.selnotro.atwork.infrastructure.listener;

/**
 * 会议中控制监听器
 */
public interface MeetingControlListener {

    /**
     * 邀请成员
     */
    void onUserInvited(String userId);

    /**
     * 移除成员
     */
    void onUserRemoved(String userId);

    /**
     * 开始录制
     */
    void onStartRecording();

    /**
     * 停止录制
     */
    void onStopRecording();

    /**
     * 锁定会议
     */
    void onLockMeeting();

    /**
     * 解锁会议
     */
    void onUnlockMeeting();
}
