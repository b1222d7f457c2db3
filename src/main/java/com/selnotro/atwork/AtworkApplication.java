package com.selnotro.atwork;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.appservice.AppConfigLoader;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ImageLoader;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application named in the manifest: it publishes itself as the process-wide context that the
 * rest of the code reads through {@link BaseApplication}, and restores the server's saved config.
 */
public class AtworkApplication extends BaseApplication {

    /**
     * A concurrent set, because getInstalledPackages hands out this very set while a load may be
     * changing it.
     */
    private static final Set<String> sInstalledPackages = ConcurrentHashMap.newKeySet();

    @Override
    public void onCreate() {
        super.onCreate();
        // Both statics are set before the config load and image loader start, so anything they
        // reach can already read them.
        application = this;
        appContext = getApplicationContext();
        AppConfigLoader.getInstance().loadLocalConfig(this);
        ImageLoader.init(this);
    }

    /**
     * @return the signed-in user's handle, or null when nobody is signed in
     */
    public static UserHandleInfo getUserHandleInfo(Context context) {
        // Null when nobody is signed in.
        UserInfo user = AppSessionManager.getInstance().getLoginUser(context);
        if (null == user) {
            return null;
        }
        UserHandleInfo handle = new UserHandleInfo();
        handle.mUserId = user.mUserId;
        handle.mDomainId = user.mDomainId;
        handle.mShowName = user.mName;
        return handle;
    }

    /**
     * The signed-in user, as an employee so that lists of contacts find it by id; null when
     * nobody is signed in.
     */
    public static User getCurrentUser() {
        UserInfo user = AppSessionManager.getInstance().getLoginUser(appContext);
        if (null == user) {
            return null;
        }
        // Only the id, domain and name are filled in.
        Employee employee = new Employee();
        employee.mUserId = user.mUserId;
        employee.mDomainId = user.mDomainId;
        employee.mName = user.mName;
        return employee;
    }

    /**
     * Hands the signed-in user to the callback, or fails when nobody is signed in.
     */
    public static void lookupUser(UserApi.UserLookupCallback callback) {
        User user = getCurrentUser();
        if (null == user) {
            // -1 stands for "nobody signed in", with a localized message.
            callback.onFailure(-1, appContext.getString(R.string.select_user_no_login));
        } else {
            callback.onSuccess(user);
        }
    }

    /**
     * Signs the user out on this device: the open visits are closed, the stored session is dropped,
     * the user's data goes from memory and the database, and the pages alive drop what they hold.
     */
    public static void clearData() {
        // Touches only local state, in memory and in the database. appContext must already be set,
        // so this runs only after onCreate.
        BehaviorLogManager.getInstance().clear();
        AppSessionManager.getInstance().clear(appContext);
        BingManager.getInstance().clear();
        AppManager.getInstance().clear();
        SessionManager.getInstance().clear();
        PendingMessageCache.getInstance().clear();
        AtworkDatabaseHelper.getInstance().clearUserData();
        BaseFragment.clearData();
    }

    /**
     * Reads the packages installed on the device into {@link #getInstalledPackages()}; blocking.
     */
    public static void loadInstalledPackages() {
        Set<String> packages = ConcurrentHashMap.newKeySet();
        // Flag 0 asks for no extra package details, since only the names are used.
        for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        // The set is updated in place rather than swapped, so holders of it see the change.
        // Removed packages go first, then new ones are added. A reader may briefly see a partial
        // set.
        sInstalledPackages.retainAll(packages);
        sInstalledPackages.addAll(packages);
    }

    /**
     * The package names installed on the device, as last loaded and as installs and removals
     * were heard of since.
     */
    public static Set<String> getInstalledPackages() {
        // The live set, not a copy.
        return sInstalledPackages;
    }

    public static String getResourceString(int resId, Object... args) {
        // args fill the string's format placeholders.
        return appContext.getString(resId, args);
    }
}
