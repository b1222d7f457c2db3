/*
 * Builds and reads flat relationship rows between the signed-in user and organizations, one row
 * per organization. createRelationships stamps every organization with the same domain and type,
 * and getOrgCodes takes the codes back out in list order.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import java.util.ArrayList;
import java.util.List;

/**
 * An organization the signed-in user has a relationship of some type with in a domain; type 0 is
 * membership.
 */
public class OrgRelationship {

    public String mDomainId;

    public int mType;

    public String mOrgCode;

    /**
     * Duplicates in organizations give duplicate rows, and an empty list gives an empty result.
     */
    public static List<OrgRelationship> createRelationships(String domainId, int type, List<Organization> organizations) {
        List<OrgRelationship> relationships = new ArrayList<>();
        for (Organization organization : organizations) {
            OrgRelationship relationship = new OrgRelationship();
            relationship.mDomainId = domainId;
            relationship.mType = type;
            relationship.mOrgCode = organization.mOrgCode;
            relationships.add(relationship);
        }
        return relationships;
    }

    public static List<String> getOrgCodes(List<OrgRelationship> relationships) {
        List<String> orgCodes = new ArrayList<>();
        for (OrgRelationship relationship : relationships) {
            orgCodes.add(relationship.mOrgCode);
        }
        return orgCodes;
    }
}
