package com.selnotro.atwork.infrastructure.listener;

/**
 * 麦克风静音状态监听器
 */
public interface MuteListener {

    /**
     * 麦克风静音状态变化
     *
     * @param muted true if microphone is muted, false otherwise
     */
    void onMuteChanged(boolean muted);
}
