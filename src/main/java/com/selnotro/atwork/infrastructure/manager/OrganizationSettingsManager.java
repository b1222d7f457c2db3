/*
 * Answers per-organization setting queries from a map of settings keyed by organization id, held
 * by one eagerly created instance. The map is loaded through OrganizationSettingsHelper on first
 * access and then kept. Most queries go through getSettingsById, which triggers that load, and
 * return a fixed default when the organization has no entry. Some queries take the current
 * organization code from the helper instead of an id argument.
 */
package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.DiscussionSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.ThemeSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.VpnSettings;
import com.selnotro.atwork.infrastructure.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrganizationSettingsManager {
    private static final String TAG = "OrganizationSettingsManager";

    private static OrganizationSettingsManager instance = new OrganizationSettingsManager();
    public static long lastUpdateTime;

    public static OrganizationSettingsManager getInstance() {
        return instance;
    }

    /**
     * Null until getSettingsMap first loads it; methods that read this field directly see null
     * before that load.
     */
    public Map<String, OrganizationSettings> settingsMap;


    @Nullable
    public Map<String, OrganizationSettings> getSettingsMap() {
        // If the helper returns null, nothing is cached and the load is retried on the next call.
        if (null == settingsMap) {
            settingsMap = OrganizationSettingsHelper.getInstance().getOrganizationSettingsMap(BaseApplication.appContext);
        }

        return settingsMap;
    }


    /**
     * Reads the field directly rather than through getSettingsMap, so it returns -1 before the map
     * is loaded. Example: entries with update times 5 and 9 and one null entry give 9; a map
     * holding only null entries gives -1.
     */
    public long getLastUpdateTime() {
        if (null == settingsMap || settingsMap.isEmpty()) {
            return -1;
        }

        long updateTime = -1;
        // The newest update time of the non-null entries.
        for (String id : settingsMap.keySet()) {
            OrganizationSettings organizationSettings = settingsMap.get(id);
            if (organizationSettings == null) {
                continue;
            }
            updateTime = Math.max(updateTime, organizationSettings.updateTime);
        }
        return updateTime;
    }

    public boolean isSyncEnabled(String orgId) {
        OrganizationSettings organizationSettings = getSettingsById(orgId);
        if (organizationSettings == null) {
            return false;
        }
        return !organizationSettings.syncSettings.disabled;
    }

    public String getDisplayName(String orgId) {
        OrganizationSettings organizationSettings = getSettingsById(orgId);
        if (organizationSettings == null) {
            return "";
        }
        return organizationSettings.displayName;
    }

    /**
     * Maps the type text case-insensitively: "employee" gives 0, "org" or "ORG" gives 1, and any
     * other text, a null type or a missing organization gives 2.
     */
    public int getOrganizationType(String id) {
        OrganizationSettings organizationSettings = getSettingsById(id);
        if (organizationSettings == null) {
            return 2;
        }
        if ("employee".equalsIgnoreCase(organizationSettings.type)) {
            return 0;
        } else if ("org".equalsIgnoreCase(organizationSettings.type)) {
            return 1;
        }
        return 2;
    }


    @Nullable
    public ThemeSettings getThemeSettings(String id) {
        OrganizationSettings organizationSettings = getSettingsById(id);

        if (null != organizationSettings) {
            return organizationSettings.themeSettings;
        }

        return null;

    }

    /**
     * An organization with no settings entry is treated as visible.
     */
    public boolean isVisibleInList(String id) {
        OrganizationSettings organizationSettings = getSettingsById(id);
        if (organizationSettings == null) {
            return true;
        }
        return organizationSettings.visibleInList;

    }

    /**
     * Every lookup built on this method may trigger the lazy map load; an unknown id or an
     * unloaded map both give null.
     */
    @Nullable
    public OrganizationSettings getSettingsById(String id) {
        Map<String, OrganizationSettings> map = getSettingsMap();
        if (map != null) {
            return map.get(id);
        } else {
            return null;
        }
    }


    /**
     * Unlike isDiscussionEnabled, this uses the current organization from the helper and reads
     * discussionEnabled, not discussionCreatable.
     */
    public boolean getDiscussionEnable(Context context) {
        String orgId = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context);
        OrganizationSettings organizationSettings = getSettingsById(orgId);
        return organizationSettings != null && organizationSettings.discussionEnabled;
    }

    public boolean isDiscussionEnabled(String orgId) {
        OrganizationSettings organizationSettings = getSettingsById(orgId);
        return organizationSettings != null && organizationSettings.discussionCreatable;

    }

    /**
     * Defaults to accessible when the organization has no settings entry.
     */
    public boolean isPublicAccessible(String orgId) {
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null) {
            return true;
        }

        return settings.publicAccessible;
    }

    /**
     * A missing settings entry or missing vpnConfig both mean disabled.
     */
    public boolean isVpnEnabled(Context context, String orgId) {
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null || settings.vpnConfig == null) {
            return false;
        }
        return settings.vpnConfig.enabled;
    }

    public String getVpnHost(Context context, String orgId) {
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null || settings.vpnConfig == null) {
            return "";
        }
        return settings.vpnConfig.host;
    }

    /**
     * Splits on commas with no trimming: "a,b" gives ["a", "b"], "a, b" gives ["a", " b"]; empty
     * or null addresses give null instead of an empty array.
     */
    @Nullable
    public String[] getVpnAddresses(Context context, String orgId) {
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null || settings.vpnConfig == null) {
            return null;
        }
        if (StringUtil.isEmpty(settings.vpnConfig.addresses)) {
            return null;
        }
        return settings.vpnConfig.addresses.split(",");
    }

    public boolean isCustomDiscussion(String orgId) {
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null) {
            return false;
        }

        DiscussionSettings discussionSettings = settings.discussionSettings;
        if (discussionSettings == null) {
            return false;
        }

        // Case-sensitive match, so "Custom" does not count as custom.
        if ("custom".equals(discussionSettings.mOwner)) return true;
        return false;
    }

    /**
     * Requires the organization's security settings; reads the cached map directly.
     */
    public boolean isWatermarkEnabled(String orgId) {

        // hasSecuritySettings loads the map through getSettingsById, so settingsMap is populated
        // and the entry and its securitySettings are non-null by the time the next line runs.
        if (!hasSecuritySettings(orgId)){
            return false;
        }

        return settingsMap.get(orgId).securitySettings.watermarkEnabled;

    }

    public int getSecurityLevel(String orgId) {
        return settingsMap.get(orgId).securitySettings.securityLevel;
    }

    private boolean hasSecuritySettings(String orgId) {

        OrganizationSettings settings = getSettingsById(orgId);

        if (null == settings) {
            return false;
        }

        return settings.securitySettings != null;

    }

    /**
     * Returns the stored list itself when present, so changes to it affect the cached settings;
     * otherwise a new empty list.
     */
    @NonNull
    public List<VpnSettings> getVpnSettingsList(Context context) {
        String orgId = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context);
        OrganizationSettings settings = getSettingsById(orgId);
        if (settings == null) {
            return new ArrayList<>();
        }
        if (settings.vpnSettingsList == null) {
            return new ArrayList<>();
        }

        return settings.vpnSettingsList;
    }

    public String getDefaultEmptyValue(String orgId) {
        return "none";
    }
}
