package com.selnotro.atwork.infrastructure.model.setting;

/**
 * One stored setting of a source (a discussion...): 1 is on.
 */
public class ConfigSetting {

    public String mSourceId;

    public SettingScope mScope;

    public SettingKey mKey;

    public int mValue;

    public ConfigSetting(String sourceId, SettingScope scope, SettingKey key) {
        mSourceId = sourceId;
        mScope = scope;
        mKey = key;
    }

    public boolean isOpen() {
        // Any value other than 1 reads as off, including the default 0.
        return 1 == mValue;
    }
}
