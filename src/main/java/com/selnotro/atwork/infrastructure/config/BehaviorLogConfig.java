package com.selnotro.atwork.infrastructure.config;

import android.content.Context;

/**
 * Whether behaviour is logged, and its timings.
 */
public class BehaviorLogConfig {

    public boolean enable = true;

    /**
     * The least time between two uploads of saved logs, in ms.
     */
    public long uploadInterval = 24 * 60 * 60 * 1000L;

    /**
     * How often the end times of open visits are moved forward, in ms; more than 0.
     */
    public long updatePeriod = 60 * 1000L;

    public boolean isEnable() {
        return enable;
    }

    /**
     * One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, whatever the context.
     */
    public long getUploadInterval(Context context) {
        return uploadInterval;
    }

    public long getUpdatePeriod() {
        return updatePeriod;
    }
}
