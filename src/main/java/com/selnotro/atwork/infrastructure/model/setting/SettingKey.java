/*
 * Names the setting a ConfigSetting stores; only one key exists.
 */
package com.selnotro.atwork.infrastructure.model.setting;

public enum SettingKey {
    ONLY_OWNER_ADD
}
