package com.selnotro.atwork.infrastructure.model.behavior.log;

/**
 * The platform that sent a behaviour log.
 */
public enum ClientPlatform {
    /**
     * Android is the only value, so every log typed by this enum is from Android.
     */
    ANDROID
}
