package com.selnotro.atwork.infrastructure.config;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.support.VoipSdkType;

/**
 * Process-wide switches of this build.
 */
public class AppState {

    public static final AppState instance = new AppState();

    /**
     * Whether a tap beside the search dialog's results closes it.
     */
    public static boolean dismissSearchOnOutsideClick = true;

    /**
     * Whether the server is asked when no local rule decides if the user may chat with someone.
     */
    public boolean remoteCheckEnabled = true;

    public static boolean avatarModifyEnabled = true;

    /**
     * Static and mutable: a change is seen by the whole process.
     */
    public static UserInfoSettings userInfoSettings = new UserInfoSettings();

    /**
     * Which app this build is, as sent to the mail server.
     */
    public static String appSource = "atwork";

    /**
     * The VoIP SDK this build makes its calls with.
     */
    public static VoipSdkType voipSdkType = VoipSdkType.AGORA;

    /**
     * The translation services (Youdao, Google); by default the stand-in of stubs/translate.
     */
    public static String youdaoTranslateUrl = "http://127.0.0.1:8091/youdao";
    public static String googleTranslateUrl = "http://127.0.0.1:8091/google";

    /**
     * When not empty, a successful password change signs the user out.
     */
    public static String pwdChangeLogoutFlag = "";

    /**
     * Whether the plain password is kept at sign-in and after a change: the mail store signs in
     * with it.
     */
    public static boolean savePasswordEnabled = true;

    /**
     * Whether signing out opens the sign-in landing page rather than the account sign-in page.
     */
    public static boolean useLoginPage = false;

    /**
     * The web page that changes the password, when the domain changes it on the web.
     */
    public static String changePasswordUrl = "";

    /**
     * Whether behaviour is logged, and its timings.
     */
    public static BehaviorLogConfig behaviorLogConfig = new BehaviorLogConfig();

    /**
     * This app's id and its domain's.
     */
    public static String appId = "atwork";
    public static String domainId = "atwork";

    /**
     * Whether the cloud drive is offered; the largest full-size image that may be sent, in bytes
     * (-1: no limit).
     */
    public static boolean DROPBOX_ENABLED = true;

    /** An online preview may turn with the device. */
    public static boolean ALLOW_PREVIEW_ROTATION = false;

    /** Files may be opened with other apps. */
    public static boolean FORBID_OPEN_WITH_OTHER_APP = false;
    /**
     * -1 lets an image of any size be sent in full.
     */
    public static long fullImageSizeLimit = -1;

    /**
     * A compile-time constant, so its value is copied into the classes that use it; changing it
     * means rebuilding them.
     */
    public static final int VOIP_MAX_COUNT = 9;

    /**
     * Instance switches are read through AppState.instance, unlike the static ones above.
     */
    public boolean mobileVisible = true;
    public boolean colleagueEntryVisible = false;
    public boolean showPositionInSearch = true;

    public boolean showOrgTree = true;

    public boolean isShowOrgTree() {
        return showOrgTree;
    }

    public boolean isMobileVisible() {
        return mobileVisible;
    }

    public boolean isColleagueEntryVisible() {
        return colleagueEntryVisible;
    }

    public boolean isShowPositionInSearch() {
        return showPositionInSearch;
    }

    public boolean isRemoteCheckEnabled() {
        return remoteCheckEnabled;
    }

    /**
     * Whether the apps tab shows the org's name and switch above its list.
     */
    public boolean orgHeaderEnabled = true;

    public boolean isOrgHeaderEnabled() {
        return orgHeaderEnabled;
    }

    /**
     * A null or empty URL means the password is changed in the app.
     */
    public static boolean isChangePasswordByWeb() {
        return !TextUtils.isEmpty(changePasswordUrl);
    }

    /**
     * Which optional fields of a user's profile are offered.
     */
    public static class UserInfoSettings {

        /**
         * Both profile fields are offered by default.
         */
        public boolean birthdayEnabled = true;

        public boolean genderEnabled = true;

        public boolean isBirthdayEnabled() {
            return birthdayEnabled;
        }

        public boolean isGenderEnabled() {
            return genderEnabled;
        }
    }
}
