package com.selnotro.atwork.infrastructure.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;

/**
 * Holds the signed-in user and the access token the server gave at sign-in, in the app's
 * preferences, so that the session outlives the process.
 */
public class AppSessionManager {

    private static final String SP_NAME = "login_session";
    private static final String KEY_USER = "login_user";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PASSWORD = "password";

    private static final AppSessionManager sInstance = new AppSessionManager();

    /**
     * Whether the gesture lock was turned on in this run of the app.
     */
    public boolean mIsInitOpenCodeLock = false;

    /**
     * When the gesture lock last locked the app; -1 after a reset.
     */
    public long mLastCodeLockTime = -1;

    public static AppSessionManager getInstance() {
        return sInstance;
    }

    private SharedPreferences preferences(Context context) {
        // One private file holds the user, token, password and WeChat sync flags; clear() empties
        // all of them.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveLogin(Context context, UserInfo user, String accessToken) {
        // User and token are written in one edit. apply() writes to disk later, but reads in this
        // process see the new values at once.
        preferences(context).edit()
                .putString(KEY_USER, new Gson().toJson(user))
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .apply();
    }

    @Nullable
    public UserInfo getLoginUser(Context context) {
        String json = preferences(context).getString(KEY_USER, null);
        // Parsed anew each call: every caller gets its own object, and changing it saves nothing.
        return null == json ? null : new Gson().fromJson(json, UserInfo.class);
    }

    @Nullable
    public String getLoginUserId(Context context) {
        UserInfo user = getLoginUser(context);
        return null == user ? null : user.mUserId;
    }

    @Nullable
    public String getAccessToken(Context context) {
        return preferences(context).getString(KEY_ACCESS_TOKEN, null);
    }

    public boolean isLogin(Context context) {
        // Needs both a stored user and a non-empty token; a user alone doesn't count.
        return null != getLoginUser(context) && !TextUtils.isEmpty(getAccessToken(context));
    }

    public void savePassword(Context context, String password) {
        preferences(context).edit().putString(KEY_PASSWORD, password).apply();
    }

    @Nullable
    public String getPassword(Context context) {
        return preferences(context).getString(KEY_PASSWORD, null);
    }

    /**
     * Whether the chat with the id is synced to WeChat, as last set on this device.
     */
    public boolean isWeChatSync(Context context, String chatId) {
        // One key per chat; a chat never set reads false, and a null id gives the key
        // "wechat_sync_null".
        return preferences(context).getBoolean("wechat_sync_" + chatId, false);
    }

    public void setWeChatSync(Context context, String chatId, boolean sync) {
        preferences(context).edit().putBoolean("wechat_sync_" + chatId, sync).apply();
    }

    public void clear(Context context) {
        // Clears the stored values only; the gesture lock fields in memory keep theirs.
        preferences(context).edit().clear().apply();
    }
}
