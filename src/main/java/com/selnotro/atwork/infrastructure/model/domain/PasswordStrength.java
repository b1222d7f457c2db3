/*
 * Password strength levels, declared from weak through middle to strong.
 */
package com.selnotro.atwork.infrastructure.model.domain;

public enum PasswordStrength {
    WEAK,
    MIDDLE,
    STRONG
}
