package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.organizationSetting.DiscussionSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;

import java.util.List;

/**
 * One organization's settings, as the server sends them at sign-in.
 */
public class OrganizationSettings {

    /**
     * This stays 0 when the server leaves the key out.
     */
    @SerializedName("update_time")
    public long updateTime;

    /**
     * Whether colleagues may be copied to the phone's contacts.
     */
    @SerializedName("sync_settings")
    public SyncSettings syncSettings = new SyncSettings();

    @SerializedName("display_name")
    public String displayName;

    /**
     * "employee" or "org": how the organization shows in the contacts.
     */
    @SerializedName("type")
    public String type;

    @SerializedName("theme_settings")
    public ThemeSettings themeSettings;

    /**
     * This and publicAccessible stay true when their keys are absent. The other booleans default
     * to false.
     */
    @SerializedName("visible_in_list")
    public boolean visibleInList = true;

    @SerializedName("discussion_enabled")
    public boolean discussionEnabled;

    @SerializedName("discussion_creatable")
    public boolean discussionCreatable;

    @SerializedName("public_accessible")
    public boolean publicAccessible = true;

    /**
     * Who may see whom: the comma-separated levels of the organization tree within which members
     * see each other.
     */
    @SerializedName("vpn_config")
    public VpnConfig vpnConfig;

    @SerializedName("discussion_settings")
    public DiscussionSettings discussionSettings;

    @SerializedName("security_settings")
    public SecuritySettings securitySettings;

    @SerializedName("vpn_settings")
    public List<VpnSettings> vpnSettingsList;

    public static class SyncSettings {

        @SerializedName("disabled")
        public boolean disabled;
    }

    public static class VpnConfig {

        @SerializedName("enabled")
        public boolean enabled;

        @SerializedName("host")
        public String host;

        @SerializedName("addresses")
        public String addresses;
    }

    public static class SecuritySettings {

        @SerializedName("watermark_enabled")
        public boolean watermarkEnabled;

        /**
         * This stays 0 when the server leaves the key out.
         */
        @SerializedName("security_level")
        public int securityLevel;
    }
}
