package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.foreverht.db.service.repository.MessageRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;

import java.util.List;
import java.util.Map;

/**
 * The user's own settings on this device, in the app's preferences: message notices, the gesture
 * lock, the cached wallet, and the settings of the user's organizations.
 */
public class OrganizationSettingsHelper {

    private static final String SP_NAME = "organization_settings";
    private static final String KEY_STATUS = "status";
    private static final String KEY_NOTICE = "notice_enabled";
    private static final String KEY_VOICE = "voice_enabled";
    private static final String KEY_SHAKE = "shake_enabled";
    private static final String KEY_GESTURE_CODE = "gesture_code";
    private static final String KEY_GESTURE_CODE_ENABLED = "gesture_code_enabled";
    private static final String KEY_GESTURE_CODE_STATE = "gesture_code_state";
    private static final String KEY_WALLET_INFO = "wallet_info";
    private static final String KEY_ORGANIZATION_SETTINGS = "organization_settings";
    private static final String KEY_CURRENT_ORG = "current_org_code";

    /**
     * One shared instance with no fields; every call reads the preferences through the context it
     * is given.
     */
    private static final OrganizationSettingsHelper sInstance = new OrganizationSettingsHelper();

    public static OrganizationSettingsHelper getInstance() {
        return sInstance;
    }

    /**
     * All keys live in this one preferences file, and MODE_PRIVATE keeps it to this app.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The id of the file folder stored for the discussion, or null when none is.
     */
    public String getDiscussionRecord(Context context, String discussionId) {
        // Each discussion has its own key; a null discussionId reads the key
        // "discussion_record_null".
        return preferences(context).getString("discussion_record_" + discussionId, null);
    }

    /**
     * The signed-in user's current organization: the one last switched to while it is still one of
     * the user's organizations, else the first of them, or null when the user has none.
     */
    public String getCurrentOrgCode(Context context) {
        // A stored code for an organization the user has since left is ignored but not cleared.
        // For example, stored "b" with orgs ["a", "c"] gives "a".
        List<String> orgCodes = DomainManager.getInstance().getOrgCodes();
        String current = preferences(context).getString(KEY_CURRENT_ORG, null);
        return orgCodes.contains(current) ? current : orgCodes.isEmpty() ? null : orgCodes.get(0);
    }

    public void setCurrentOrgCode(Context context, String orgCode) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so
        // the next getCurrentOrgCode already sees it.
        preferences(context).edit().putString(KEY_CURRENT_ORG, orgCode).apply();
    }

    /**
     * @return the settings of the user's organizations by org code, or null when none are stored
     */
    public Map<String, OrganizationSettings> getOrganizationSettingsMap(Context context) {
        String json = preferences(context).getString(KEY_ORGANIZATION_SETTINGS, null);
        // Each call parses a fresh map, so changes to it are not stored until
        // setOrganizationSettingsMap. A stored "null" also comes back as null.
        return null == json ? null : new Gson().fromJson(json, new TypeToken<Map<String, OrganizationSettings>>() {
        }.getType());
    }

    /**
     * Keeps the settings the server sent at sign-in; the next query reads them.
     */
    public void setOrganizationSettingsMap(Context context, Map<String, OrganizationSettings> settings) {
        // Gson writes a null map as "null", which getOrganizationSettingsMap reads back as null.
        preferences(context).edit().putString(KEY_ORGANIZATION_SETTINGS, new Gson().toJson(settings)).apply();
        // The manager's cached map is dropped after the write, so its next query reads the new
        // settings rather than the old cache.
        OrganizationSettingsManager.getInstance().settingsMap = null;
    }

    /**
     * The sign-in flow's status; -1 once the flow is through.
     */
    public void updateStatus(Context context, int status) {
        preferences(context).edit().putInt(KEY_STATUS, status).apply();
    }

    public boolean isNoticeEnabled(Context context) {
        // Notices, voice and shake are on until the user turns them off.
        return preferences(context).getBoolean(KEY_NOTICE, true);
    }

    public void setNoticeEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_NOTICE, enabled).apply();
    }

    public boolean isVoiceEnabled(Context context) {
        return preferences(context).getBoolean(KEY_VOICE, true);
    }

    public void setVoiceEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_VOICE, enabled).apply();
    }

    public boolean isShakeEnabled(Context context) {
        return preferences(context).getBoolean(KEY_SHAKE, true);
    }

    public void setShakeEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_SHAKE, enabled).apply();
    }

    public void saveGestureCode(Context context, String gestureCode) {
        preferences(context).edit().putString(KEY_GESTURE_CODE, gestureCode).apply();
    }

    /**
     * @return the saved gesture, or null when none is saved
     */
    public String getGestureCode(Context context) {
        return preferences(context).getString(KEY_GESTURE_CODE, null);
    }

    public boolean isGestureCodeEnabled(Context context) {
        // The gesture lock is off until it is turned on.
        return preferences(context).getBoolean(KEY_GESTURE_CODE_ENABLED, false);
    }

    public void setGestureCodeEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean(KEY_GESTURE_CODE_ENABLED, enabled).apply();
    }

    /**
     * The gesture step of the sign-in flow; -1 once it is through.
     */
    public void setGestureCodeState(Context context, int state) {
        preferences(context).edit().putInt(KEY_GESTURE_CODE_STATE, state).apply();
    }

    /**
     * @return the wallet as the server last answered it, or null
     */
    public WalletInfo getWalletInfo(Context context) {
        String json = preferences(context).getString(KEY_WALLET_INFO, null);
        return null == json ? null : new Gson().fromJson(json, WalletInfo.class);
    }

    public void setWalletInfo(Context context, WalletInfo walletInfo) {
        // A null wallet is stored as "null", which getWalletInfo reads back as null.
        preferences(context).edit().putString(KEY_WALLET_INFO, new Gson().toJson(walletInfo)).apply();
    }

    /**
     * Deletes the chat messages with these delivery ids from the app database.
     */
    public void removeMessages(Context context, List<String> deliveryIds) {
        MessageRepository.CHAT.removeMessages(deliveryIds);
    }
}
