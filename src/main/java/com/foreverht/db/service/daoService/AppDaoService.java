/*
 * Stores apps in the app database across three tables: apps as Gson JSON with their org id and an
 * access flag, one menu row per app id, and one raw service-menu JSON per org code. Writes replace
 * rows by primary key. Reads decode the JSON back into App objects and then attach the stored
 * menus through AppUtil.bindMenus, so every app query also reads the whole menu table.
 */
package com.foreverht.db.service.daoService;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;
import com.selnotro.atwork.infrastructure.model.app.enums.AppKind;
import com.selnotro.atwork.infrastructure.utils.AppUtil;
import com.selnotro.db.EncryptedDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps in the app database: one row per app (the app as JSON, with its org and whether the
 * user installed it), the app menus, and each org's service menus as the server sent them.
 */
public class AppDaoService {

    private static final String TABLE_APP = "app_";
    private static final String TABLE_APP_MENU = "app_menu_";
    private static final String TABLE_SERVICE_MENU = "service_menu_";

    private static final AppDaoService sInstance = new AppDaoService();

    private final Gson mGson = new Gson();

    public static AppDaoService getInstance() {
        return sInstance;
    }

    public static void createTable(EncryptedDatabase db) {
        // Each table is keyed by one column, so replace() keeps a single row per app id and per
        // org code.
        db.execSQL("CREATE TABLE " + TABLE_APP + " (app_id TEXT PRIMARY KEY, org_id TEXT, access INTEGER, json TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APP_MENU + " (app_id TEXT PRIMARY KEY, category_id INTEGER, sort_order INTEGER, is_new INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_SERVICE_MENU + " (org_code TEXT PRIMARY KEY, json TEXT)");
    }

    private EncryptedDatabase db() {
        return AtworkDatabaseHelper.getInstance().getDatabase();
    }

    /**
     * Stores the apps, and the menus bound to them, in place of the stored ones.
     */
    public void batchInsertApps(List<App> apps) {
        // Rows are replaced by app_id, and stored apps that are missing from the list stay in the
        // table.
        EncryptedDatabase db = db();
        db.beginTransaction();
        try {
            List<AppMenu> menus = new ArrayList<>();
            for (App app : apps) {
                ContentValues values = new ContentValues();
                values.put("app_id", app.mAppId);
                values.put("org_id", app.mOrgId);
                // Access-kind apps get 1 and all others get 0. queryAccessApps and
                // queryNonAccessApps filter on this flag.
                values.put("access", AppKind.Access == app.mAppKind ? 1 : 0);
                values.put("json", mGson.toJson(app));
                db.replace(TABLE_APP, null, values);
                // Only apps that carry a menu add one, and their menus are written after all the
                // app rows.
                if (null != app.mAppMenu) {
                    menus.add(app.mAppMenu);
                }
            }
            batchInsertAppMenus(menus);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertApp(App app) {
        List<App> apps = new ArrayList<>();
        apps.add(app);
        batchInsertApps(apps);
    }

    @Nullable
    public App queryApp(String appId) {
        // app_id is the primary key, so at most one row matches, and no match gives null.
        List<App> apps = queryApps("app_id = ?", new String[]{appId});
        return apps.isEmpty() ? null : apps.get(0);
    }

    /**
     * @return the org's apps the user installed; none for no org
     */
    public List<App> queryAccessApps(String orgId) {
        // A null org returns a new empty list rather than querying with a null argument.
        if (null == orgId) {
            return new ArrayList<>();
        }
        return queryApps("org_id = ? AND access = 1", new String[]{orgId});
    }

    public List<App> queryNonAccessApps(String orgId) {
        if (null == orgId) {
            return new ArrayList<>();
        }
        return queryApps("org_id = ? AND access = 0", new String[]{orgId});
    }

    private List<App> queryApps(String selection, String[] args) {
        List<App> apps = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE_APP, new String[]{"json"}, selection, args, null, null, null)) {
            while (cursor.moveToNext()) {
                apps.add(mGson.fromJson(cursor.getString(0), App.class));
            }
        }
        // The menu table is read in full on each call, and its menus are bound onto the decoded
        // apps.
        AppUtil.bindMenus(apps, queryAppMenus());
        return apps;
    }

    public void removeApps(List<String> appIds) {
        // Each id deletes its app row and its menu row; ids with no rows delete nothing. The
        // deletes are not wrapped in a transaction.
        for (String appId : appIds) {
            db().delete(TABLE_APP, "app_id = ?", new String[]{appId});
            db().delete(TABLE_APP_MENU, "app_id = ?", new String[]{appId});
        }
    }

    public void batchInsertAppMenus(List<AppMenu> menus) {
        for (AppMenu menu : menus) {
            ContentValues values = new ContentValues();
            values.put("app_id", menu.mAppId);
            values.put("category_id", menu.mCategoryId);
            values.put("sort_order", menu.mSortOrder);
            values.put("is_new", menu.mIsNew ? 1 : 0);
            // Replacing by app_id leaves one menu per app, so the last menu for an id in the list
            // wins.
            db().replace(TABLE_APP_MENU, null, values);
        }
    }

    public List<AppMenu> queryAppMenus() {
        List<AppMenu> menus = new ArrayList<>();
        try (Cursor cursor = db().query(TABLE_APP_MENU, new String[]{"app_id", "category_id", "sort_order", "is_new"},
                null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                AppMenu menu = new AppMenu();
                menu.mAppId = cursor.getString(0);
                menu.mCategoryId = cursor.getInt(1);
                menu.mSortOrder = cursor.getInt(2);
                // is_new is stored as 1 or 0, so only 1 reads back as true.
                menu.mIsNew = 1 == cursor.getInt(3);
                menus.add(menu);
            }
        }
        return menus;
    }

    @Nullable
    public String queryServiceMenuJson(String orgCode) {
        try (Cursor cursor = db().query(TABLE_SERVICE_MENU, new String[]{"json"}, "org_code = ?", new String[]{orgCode},
                null, null, null)) {
            // No row for the org gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void saveServiceMenuJson(String orgCode, String json) {
        ContentValues values = new ContentValues();
        values.put("org_code", orgCode);
        values.put("json", json);
        // Replaces any earlier JSON for the same org code.
        db().replace(TABLE_SERVICE_MENU, null, values);
    }
}
