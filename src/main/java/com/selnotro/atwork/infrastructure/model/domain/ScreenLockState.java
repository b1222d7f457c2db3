/*
 * Screen lock setting of a domain: either off or on.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum ScreenLockState {
    DISABLED,
    ENABLED
}
