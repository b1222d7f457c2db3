package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's organizations, as the server named them at sign-in.
 */
public class DomainManager {

    private static final DomainManager sInstance = new DomainManager();

    public static DomainManager getInstance() {
        return sInstance;
    }

    /**
     * @return the signed-in user's org codes; empty, never null, when nobody is signed in or the
     * user belongs to no organization
     */
    public List<String> getOrgCodes() {
        UserInfo user = AppSessionManager.getInstance().getLoginUser(BaseApplication.appContext);
        // The list is a copy, so a caller's changes do not reach the stored user.
        return null == user || null == user.mOrgCodes ? new ArrayList<>() : new ArrayList<>(user.mOrgCodes);
    }

    /**
     * Replaces the signed-in user's org codes with the ones the server gave later.
     */
    public void updateOrgs(List<String> orgCodes) {
        AppSessionManager session = AppSessionManager.getInstance();
        UserInfo user = session.getLoginUser(BaseApplication.appContext);
        if (null != user) {
            // The copy keeps later changes to the passed list away from the user. A null list
            // throws here.
            user.mOrgCodes = new ArrayList<>(orgCodes);
            // The user is saved again with its current token so that the new codes persist.
            session.saveLogin(BaseApplication.appContext, user, session.getAccessToken(BaseApplication.appContext));
        }
    }

    public interface OrganizationCallback {
        void onOrganization(Organization organization);
    }

    /**
     * The signed-in user's current organization, with its stored name; nothing is handed on when
     * the user belongs to no organization.
     */
    public void fetchOrganization(Context context, OrganizationCallback callback) {
        String orgCode = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context);
        // With no current organization the callback is never called.
        if (null == orgCode) {
            return;
        }
        callback.onOrganization(getOrganization(orgCode));
    }

    /**
     * The signed-in user's organizations, as stored at sign-in.
     */
    public List<Organization> getOrganizations() {
        List<Organization> organizations = new ArrayList<>();
        for (String orgCode : getOrgCodes()) {
            organizations.add(getOrganization(orgCode));
        }
        return organizations;
    }

    /**
     * The stored organization; one named by its code when none is stored.
     */
    private Organization getOrganization(String orgCode) {
        Organization organization = OrganizationRepository.getInstance().queryOrganization(orgCode);
        // When nothing is stored, a placeholder named by its code is used so that lists still show
        // an entry.
        if (null == organization) {
            organization = new Organization();
            organization.mOrgCode = orgCode;
            organization.mName = orgCode;
        }
        return organization;
    }
}
