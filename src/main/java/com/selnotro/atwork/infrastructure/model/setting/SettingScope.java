/*
 * Kind of source a ConfigSetting belongs to; only discussions exist.
 */
package com.selnotro.atwork.infrastructure.model.setting;

public enum SettingScope {
    DISCUSSION
}
