package com.selnotro.atwork.infrastructure.model.behavior.log;

/**
 * The kind of a behaviour log.
 */
public enum LogType {
    /**
     * NORMAL is the only kind this enum defines.
     */
    NORMAL
}
