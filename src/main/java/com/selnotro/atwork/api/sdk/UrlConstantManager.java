/*
 * Builds every server URL by appending a fixed relative path to one shared base URL held by a
 * single instance. The base is resolved lazily: the first getBaseUrl call with no base set reads
 * the api_base_url string resource through the application context and normalises it. Every getter
 * goes through getBaseUrl, so each URL reflects whatever setBaseUrl last stored. A run that
 * targets another server must call setBaseUrl before building its first URL; strings already built
 * keep the old base.
 */
package com.selnotro.atwork.api.sdk;

import android.net.Uri;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ImageQuality;
import com.selnotro.atwork.infrastructure.BaseApplication;

import java.util.Locale;

/**
 * Builds the server's URLs. All of them hang off one base URL, the {@code api_base_url} setting,
 * which a run may point elsewhere with {@link #setBaseUrl(String)}.
 */
public class UrlConstantManager {

    /**
     * The instance is created when the class loads, so getInstance needs no lock or null check.
     */
    private static final UrlConstantManager sInstance = new UrlConstantManager();

    /**
     * Slash-terminated once set, because only setBaseUrl writes it.
     */
    private String mBaseUrl;

    public static UrlConstantManager getInstance() {
        return sInstance;
    }

    public void setBaseUrl(String baseUrl) {
        // Normalises the base to end in '/' so relative paths such as "v1/auth/login" join without
        // a missing or doubled slash: "srv/api" becomes "srv/api/", while "srv/api/" is kept as
        // is. A null argument throws NullPointerException from endsWith.
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getBaseUrl() {
        // Null means no base has been set yet, so the resource is read only on first use;
        // BaseApplication.appContext must be set by then.
        if (null == mBaseUrl) {
            setBaseUrl(BaseApplication.appContext.getString(R.string.api_base_url));
        }
        return mBaseUrl;
    }

    public String getLoginUrl() {
        return getBaseUrl() + "v1/auth/login";
    }

    public String getVerifyPasswordUrl() {
        return getBaseUrl() + "v1/auth/verify-password";
    }

    public String getModifyPasswordUrl() {
        return getBaseUrl() + "v1/user/modify-password";
    }

    public String getBehaviorLogsUrl() {
        return getBaseUrl() + "v1/behavior-logs";
    }

    public String getQueryUserUrl() {
        return getBaseUrl() + "v1/user/query";
    }

    public String getWalletSecureCodeUrl() {
        return getBaseUrl() + "v1/wallet/secure-code";
    }

    public String getWalletVerifySecureCodeUrl() {
        return getBaseUrl() + "v1/wallet/verify-secure-code";
    }

    public String getWalletModifyMobileUrl() {
        return getBaseUrl() + "v1/wallet/modify-mobile";
    }

    public String getWalletInfoUrl() {
        return getBaseUrl() + "v1/wallet/info";
    }

    public String getWalletSetPayPasswordUrl() {
        return getBaseUrl() + "v1/wallet/set-pay-password";
    }

    public String getWalletResetPayPasswordUrl() {
        return getBaseUrl() + "v1/wallet/reset-pay-password";
    }

    public String getWalletModifyPayPasswordUrl() {
        return getBaseUrl() + "v1/wallet/modify-pay-password";
    }

    public String getConfigUrl() {
        return getBaseUrl() + "v1/app/config";
    }

    public String getModuleUrl() {
        return getBaseUrl() + "v1/app/modules";
    }

    public String getWalletConfirmTransactionUrl() {
        return getBaseUrl() + "v1/wallet/transaction/confirm";
    }

    public String getOrgAndEmployeesUrl() {
        return getBaseUrl() + "v1/organization/my-orgs";
    }

    public String getSearchEmployeesUrl() {
        return getBaseUrl() + "v1/employee/search";
    }

    public String getQueryEmployeeUrl() {
        return getBaseUrl() + "v1/employee/query";
    }

    public String getQueryEmployeeListUrl() {
        return getBaseUrl() + "v1/employee/list";
    }

    public String getTalkPermissionUrl() {
        return getBaseUrl() + "v1/chat/talk-permission";
    }

    public String getMediaUrl(String mediaId, ImageQuality.Size quality) {
        // The media id is percent-encoded so a '/' or '?' in it cannot change the path or start
        // the query early. The quality constant's name is lowercased with Locale.ROOT so the text
        // does not depend on the device locale; a constant named SMALL gives "quality=small".
        return getBaseUrl() + "v1/medias/" + Uri.encode(mediaId) + "?quality=" + quality.name().toLowerCase(Locale.ROOT);
    }

    public String getAppListUrl() {
        return getBaseUrl() + "v1/apps/list";
    }

    public String getAppQueryUrl() {
        return getBaseUrl() + "v1/apps/query";
    }

    public String getServiceMenusUrl() {
        return getBaseUrl() + "v1/apps/service-menus";
    }

    public String getAppCheckUpdatesUrl() {
        return getBaseUrl() + "v1/apps/check-updates";
    }

    public String getAppInstallUrl() {
        return getBaseUrl() + "v1/apps/install";
    }

    public String getOrganizationTreeUrl() {
        return getBaseUrl() + "v1/organization/tree";
    }

    public String getOrganizationEmployeesUrl() {
        return getBaseUrl() + "v1/organization/employees";
    }

    public String getExitOrganizationUrl() {
        return getBaseUrl() + "v1/organization/exit";
    }

    public String getCreateDiscussionUrl() {
        return getBaseUrl() + "v1/discussion/create";
    }

    public String getBingListUrl() {
        return getBaseUrl() + "v1/bing/list";
    }

    public String getCreateBingUrl() {
        return getBaseUrl() + "v1/bing/create";
    }

    public String getBingReceiptsUrl() {
        return getBaseUrl() + "v1/bing/receipts";
    }

    public String getSendMessageUrl() {
        return getBaseUrl() + "v1/message/send";
    }

    /**
     * A discussion call: query, settings, settings/update, members/add, members/remove,
     * owner/transfer, owner/claim, exit, dismiss or modify.
     */
    public String getDiscussionUrl(String action) {
        // The action is appended raw, without encoding, so it must be one of the relative paths
        // listed above; for example "members/add" gives the base followed by
        // "v1/discussion/members/add".
        return getBaseUrl() + "v1/discussion/" + action;
    }

    public String getUserSettingsUrl() {
        return getBaseUrl() + "v1/user/settings";
    }

    public String getUpdateUserSettingsUrl() {
        return getBaseUrl() + "v1/user/settings/update";
    }


    public String getRoamingMessagesUrl() {
        return getBaseUrl() + "v1/message/roaming";
    }

    /**
     * The organization management page, with a %s for the org code.
     */
    public String getOrgManagementUrl() {
        // Returns a format pattern rather than a usable URL, so callers fill the placeholder with
        // String.format. A '%' in the base would also be read as part of the pattern.
        return getBaseUrl() + "admin/organizations/%s";
    }

    public String getSearchUsersUrl() {
        return getBaseUrl() + "v1/user/search";
    }

    public String getMediaUploadUrl() {
        return getBaseUrl() + "v1/medias/upload";
    }

    public String getMediaPreviewUrl() {
        return getBaseUrl() + "v1/medias/preview";
    }

    /**
     * A drive call: list or save.
     */
    public String getDropboxUrl(String action) {
        // As with getDiscussionUrl, the action is not encoded; DropboxApi passes only "list" or
        // "save".
        return getBaseUrl() + "v1/dropbox/" + action;
    }
}
