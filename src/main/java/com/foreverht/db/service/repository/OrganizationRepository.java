/*
 * Stores organizations and org memberships in the encrypted app database and reads them back.
 * Organizations are upserted by org code. Relationship rows are keyed by domain, type and org
 * code, and are saved a domain-and-type set at a time. queryLoginOrgCodes uses the signed-in user
 * from AppSessionManager to pick the member orgs of that user's domain. Writes of lists run in one
 * transaction each.
 */
package com.foreverht.db.service.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The organizations the app knows, and the signed-in user's relationships with them, in the app
 * database.
 */
public class OrganizationRepository {

    /**
     * Table of organizations keyed by org_code.
     */
    public static final String TABLE = "organization_";

    /**
     * Table of relationship rows; the three-column primary key keeps one row per (domain, type,
     * org) triple.
     */
    public static final String RELATIONSHIP_TABLE = "org_relationship_";

    private static final OrganizationRepository sInstance = new OrganizationRepository();

    public static OrganizationRepository getInstance() {
        return sInstance;
    }

    /**
     * Creates both tables; neither statement has IF NOT EXISTS, so this runs once per new
     * database.
     */
    public static void createTable(EncryptedDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (org_code TEXT PRIMARY KEY, name TEXT, owner TEXT, logo TEXT)");
        db.execSQL("CREATE TABLE " + RELATIONSHIP_TABLE + " (domain_id TEXT NOT NULL, type INTEGER NOT NULL, org_code TEXT NOT NULL,"
                + " PRIMARY KEY (domain_id, type, org_code))");
    }

    /**
     * Replace keyed on org_code overwrites an org saved earlier; all rows commit together or none
     * do.
     */
    public void saveOrganizations(List<Organization> organizations) {
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            for (Organization organization : organizations) {
                ContentValues values = new ContentValues();
                values.put("org_code", organization.mOrgCode);
                values.put("name", organization.mName);
                values.put("owner", organization.mOwner);
                values.put("logo", organization.mLogo);
                db.replace(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the relationships of the type in the domain with the given ones.
     */
    public void saveOrgRelationships(String domainId, int type, List<OrgRelationship> relationships) {
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        db.beginTransaction();
        try {
            // The type is bound as text; SQLite's INTEGER affinity on the column converts "0" so
            // it matches stored 0.
            db.delete(RELATIONSHIP_TABLE, "domain_id = ? AND type = ?", new String[]{domainId, String.valueOf(type)});
            // Rows take domain and type from each relationship, not from the arguments, so only
            // rows matching the arguments are cleared first; a duplicate triple in the list
            // collapses to one row.
            for (OrgRelationship relationship : relationships) {
                ContentValues values = new ContentValues();
                values.put("domain_id", relationship.mDomainId);
                values.put("type", relationship.mType);
                values.put("org_code", relationship.mOrgCode);
                db.replace(RELATIONSHIP_TABLE, null, values);
            }
            // Until this runs, a failure rolls back the delete as well, leaving the old set in
            // place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @return the codes of the orgs the signed-in user is a member of (type 0) in the user's domain
     */
    public List<String> queryLoginOrgCodes(Context context) {
        List<String> orgCodes = new ArrayList<>();
        // No signed-in user yields the empty list rather than an error.
        UserInfo user = AppSessionManager.getInstance().getLoginUser(context);
        if (null == user) {
            return orgCodes;
        }
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery(
                "SELECT org_code FROM " + RELATIONSHIP_TABLE + " WHERE domain_id = ? AND type = 0 ORDER BY org_code", new String[]{user.mDomainId})) {
            while (cursor.moveToNext()) {
                orgCodes.add(cursor.getString(0));
            }
        }
        return orgCodes;
    }

    /**
     * @return the stored org with the code, or null
     */
    @Nullable
    public Organization queryOrganization(String orgCode) {
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().query(TABLE, new String[]{"name", "owner", "logo"},
                "org_code = ?", new String[]{orgCode}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Organization organization = new Organization();
            // The code comes from the argument, not from a selected column.
            organization.mOrgCode = orgCode;
            organization.mName = cursor.getString(0);
            organization.mOwner = cursor.getString(1);
            organization.mLogo = cursor.getString(2);
            return organization;
        }
    }
}
