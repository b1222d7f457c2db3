package com.selnotro.atwork.infrastructure.manager;

import com.selnotro.atwork.infrastructure.config.AtworkConfig;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.ChatFileSettings;
import com.selnotro.atwork.infrastructure.model.domain.ConnectionMode;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.domain.PasswordStrength;
import com.selnotro.atwork.infrastructure.model.domain.ScreenLockState;
import com.selnotro.atwork.infrastructure.model.domain.UserSettings;

/**
 * Answers the account rules of the domain from its stored settings; without stored settings the
 * defaults of {@link UserSettings} apply.
 */
public class AccountManager {

    /**
     * With no password rule set by the domain, any password passes.
     */
    private static final String[] NO_PASSWORD_RULE = {".*"};

    private static final AccountManager sInstance = new AccountManager();

    public static AccountManager getInstance() {
        return sInstance;
    }

    private UserSettings getUserSettings() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // A new UserSettings each call when none is stored: callers never get null, and changes to
        // it aren't kept.
        if (null == domainSettings || null == domainSettings.userSettings) {
            return new UserSettings();
        }
        return domainSettings.userSettings;
    }

    public ScreenLockState getScreenLockState() {
        // Matched without case against each constant's toString; a missing or unknown value gives
        // DISABLED.
        return valueOf(ScreenLockState.class, getUserSettings().screenLock, ScreenLockState.DISABLED);
    }

    public PasswordStrength getPasswordStrength() {
        // A missing or unknown value gives MIDDLE.
        return valueOf(PasswordStrength.class, getUserSettings().passwordStrength, PasswordStrength.MIDDLE);
    }

    /**
     * @return the patterns a new password must match one of, never null
     */
    public String[] getPasswordRegexes() {
        String[] regexes = getUserSettings().passwordRegexs;
        // Only null falls back to the any-password rule; an empty array from the domain is passed
        // on as it is.
        return null == regexes ? NO_PASSWORD_RULE : regexes;
    }

    /**
     * Users may leave organizations themselves where the domain lets them apply to join them.
     */
    public boolean isExitOrganizationAllowed() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // False when the domain or its org settings are missing.
        return null != domainSettings && null != domainSettings.orgSettings && domainSettings.orgSettings.requestEnabled;
    }

    /**
     * 1 when colleagues may be copied to the phone's contacts, else 0.
     */
    public int getContactSyncMode() {
        return getUserSettings().mobileContactsEnabled ? 1 : 0;
    }

    /**
     * This app puts no colour filter on avatars, so any filter a recycled view holds is cleared.
     */
    /** Files sent by this user do not burn after a time in this build's settings. */
    public boolean isExpiryEnabled() {
        return false;
    }

    /** The burn-after time of files in minutes, used only when expiry is enabled. */
    public long getExpiry() {
        return 0;
    }

    /** Search results need no extra organization info load here (the employee rows carry it). */
    public boolean isOrgInfoRequired() {
        return false;
    }

    /**
     * Whether a user is signed in, so that the server's user search may be asked.
     */
    public boolean isLogin() {
        // Checks only the stored user, not the access token that AppSessionManager.isLogin also
        // asks for.
        return null != AppSessionManager.getInstance().getLoginUser(BaseApplication.appContext);
    }

    public boolean isAvatarFilterDisabled() {
        return true;
    }

    /**
     * Whether the user lets messages raise notifications (the notice setting).
     */
    public boolean isNotifyEnabled() {
        return OrganizationSettingsHelper.getInstance().isNoticeEnabled(BaseApplication.appContext);
    }

    /**
     * Who may start a chat with whom, from the domain's chat settings; without them, or with a
     * mode this app doesn't know, anyone may ({@link ConnectionMode#UN_LIMIT}).
     */
    public ConnectionMode getConnectionMode() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        ConnectionMode mode = null == domainSettings || null == domainSettings.chatSettings ? null : domainSettings.chatSettings.getConnectionMode();
        return null == mode ? ConnectionMode.UN_LIMIT : mode;
    }

    /**
     * Whether discussions of users (not of an organization) have a file space: the domain gives
     * them a size limit.
     */
    public boolean isUserDiscussionFileEnabled() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // Any limit other than 0 counts, a negative one too.
        return null != domainSettings && null != domainSettings.panSettings && 0 != domainSettings.panSettings.userDiscussionTotalLimit;
    }

    public String getAppType() {
        return AtworkConfig.APP_TYPE;
    }

    public boolean isWeChatSyncEnabled() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // False without domain settings.
        return null != domainSettings && domainSettings.weixinSyncEnabled;
    }

    public boolean isOnlineStatusEnabled() {
        return getUserSettings().onlineEnabled;
    }

    private static <E extends Enum<E>> E valueOf(Class<E> type, String value, E defaultValue) {
        // Linear scan. A null value matches no constant, so the default comes back.
        for (E constant : type.getEnumConstants()) {
            if (constant.toString().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        return defaultValue;
    }

    /** This build's settings make nobody a domain admin. */
    public boolean isAdmin() {
        return false;
    }

    /** Whether file previews carry a watermark: the domain's chat file settings say so. */
    public boolean isWatermarkEnabled() {
        ChatFileSettings settings = getChatFileSettings();
        // Without chat file settings, previews have no watermark.
        return null != settings && settings.showWatermark;
    }

    /** Whether chat files are read-only (no download, opening elsewhere or forwarding): the domain's chat file settings. */
    public boolean isRestricted() {
        ChatFileSettings settings = getChatFileSettings();
        // Without chat file settings, files are not restricted.
        return null != settings && settings.mReadOnly;
    }

    private ChatFileSettings getChatFileSettings() {
        DomainSettings domainSettings = BaseApplication.getDomainSettings();
        // Null when either the domain settings or their chat file settings are missing.
        return null == domainSettings ? null : domainSettings.chatFileSettings;
    }
}
