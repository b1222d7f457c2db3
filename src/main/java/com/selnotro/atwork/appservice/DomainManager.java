package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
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
        return null == user || null == user.mOrgCodes ? new ArrayList<>() : new ArrayList<>(user.mOrgCodes);
    }

    /**
     * Replaces the signed-in user's org codes with the ones the server gave later.
     */
    public void updateOrgs(List<String> orgCodes) {
        AppSessionManager session = AppSessionManager.getInstance();
        UserInfo user = session.getLoginUser(BaseApplication.appContext);
        if (null != user) {
            user.mOrgCodes = new ArrayList<>(orgCodes);
            session.saveLogin(BaseApplication.appContext, user, session.getAccessToken(BaseApplication.appContext));
        }
    }

    public interface OrganizationCallback {
        void onOrganization(Organization organization);
    }

    /**
     * The signed-in user's current organization (the first of the user's orgs), with its stored
     * name; nothing is handed on when the user belongs to no organization.
     */
    public void fetchOrganization(Context context, OrganizationCallback callback) {
        List<String> orgCodes = getOrgCodes();
        if (orgCodes.isEmpty()) {
            return;
        }
        Organization organization = OrganizationRepository.getInstance().queryOrganization(orgCodes.get(0));
        if (null == organization) {
            organization = new Organization();
            organization.mOrgCode = orgCodes.get(0);
            organization.mName = orgCodes.get(0);
        }
        callback.onOrganization(organization);
    }
}
