/*
 * Singleton that passes server-sent organizations and the signed-in user's organization
 * relationships to OrganizationRepository unchanged.
 */
package com.selnotro.atwork.biz.manager;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;

/**
 * Keeps the organizations the server sent and the signed-in user's relationships with them.
 */
public class OrganizationDataManager {

    private static final OrganizationDataManager sInstance = new OrganizationDataManager();

    public static OrganizationDataManager getInstance() {
        return sInstance;
    }

    public void saveOrganizations(List<Organization> organizations) {
        OrganizationRepository.getInstance().saveOrganizations(organizations);
    }

    /**
     * The domain id, type and list go to the repository as given; what each type value means is
     * decided there.
     */
    public void saveOrgRelationships(String domainId, int type, List<OrgRelationship> relationships) {
        OrganizationRepository.getInstance().saveOrgRelationships(domainId, type, relationships);
    }
}
