package com.selnotro.atwork.infrastructure.listener;

/**
 * 通话状态监听器
 */
public interface CallStateListener {

    /**
     * 通话连接成功
     */
    void onCallConnected();

    /**
     * 通话失败
     */
    void onCallFailed();

    /**
     * 通话结束
     */
    void onCallEnded();
}
