package com.selnotro.atwork.modules.app.manager;

import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the user's apps, as the app list holds them, by name.
 */
public class AppSearchManager {

    private static final AppSearchManager sInstance = new AppSearchManager();

    public static AppSearchManager getInstance() {
        return sInstance;
    }

    /**
     * The callback gets the search id back with the visible apps whose name holds the keyword,
     * whatever its case.
     */
    public void search(String searchId, String keyword, SearchCallback callback) {
        // Locale.ROOT folds case the same on every device, so a device language such as Turkish
        // cannot change which names match. A null keyword throws here; an empty one matches every
        // visible app that has a name.
        String key = keyword.toLowerCase(Locale.ROOT);
        List<App> found = new ArrayList<>();
        for (App app : AppManager.getInstance().getApps()) {
            // Apps with no name never match.
            if (app.isVisible() && null != app.mName && app.mName.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(app);
            }
        }
        // Called once, on the caller's thread, before search returns, and with an empty list when
        // nothing matched. The search id comes back so the caller can tell this answer from one
        // for an older search.
        callback.onResult(searchId, found);
    }

    public interface SearchCallback {
        void onResult(String searchId, List<App> apps);
    }
}
