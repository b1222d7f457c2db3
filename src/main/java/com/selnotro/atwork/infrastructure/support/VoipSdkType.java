package com.selnotro.atwork.infrastructure.support;

/**
 * The VoIP SDK this build makes its calls with.
 */
public enum VoipSdkType {
    /**
     * The order of the constants sets their ordinal values.
     */
    AGORA,
    QSY
}
