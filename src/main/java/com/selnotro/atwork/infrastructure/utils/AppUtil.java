package com.selnotro.atwork.infrastructure.utils;

import com.foreverht.db.service.daoService.AppDaoService;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;

import java.util.List;

public class AppUtil {

    /**
     * Gives each app its menu from the list, or none when the list has none for it.
     */
    public static void bindMenus(List<App> apps, List<AppMenu> menus) {
        for (App app : apps) {
            // Cleared first, so an app whose menu is gone loses the one it had.
            app.mAppMenu = null;
            if (null == menus) {
                continue;
            }
            // Only the first menu with the app's id is kept.
            for (AppMenu menu : menus) {
                if (app.getId().equals(menu.mAppId)) {
                    app.mAppMenu = menu;
                    break;
                }
            }
        }
    }

    /**
     * Finishes an app the server sent alone: it gets its stored menu.
     */
    public static App prepareApp(App app) {
        // All stored menus are queried; the one-item list lets bindMenus pick this app's.
        bindMenus(CollectionUtil.makeSingleList(app), AppDaoService.getInstance().queryAppMenus());
        return app;
    }
}
