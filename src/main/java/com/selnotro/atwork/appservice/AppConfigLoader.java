/*
 * Keeps two process-wide settings in static fields of BaseApplication: the list of module names
 * and a map of string config values. loadLocalConfig fills both at once from JSON cached by
 * CommonShareInfo. fetchRemoteConfig requests both from the server on a background executor,
 * replaces the fields and writes the raw JSON back to the cache, so the next local load starts
 * from the server's values. Calling loadLocalConfig first gives usable values until the remote
 * fetch lands.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.foreverht.threads.AsyncTaskThreadPool;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.shared.CommonShareInfo;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class AppConfigLoader {
    /**
     * Created eagerly. The loader keeps no state of its own, so every caller works on the same
     * BaseApplication fields.
     */
    private static final AppConfigLoader instance = new AppConfigLoader();

    public static AppConfigLoader getInstance() {
        return instance;
    }

    public void loadLocalConfig(Context context) {
        String json = CommonShareInfo.getInstance().getModuleNamesJson(context);
        // Nothing is caught here. Gson throws on malformed JSON and returns null for a null
        // string, which leaves the field null.
        BaseApplication.moduleNames = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());

        json = CommonShareInfo.getInstance().getConfigMapJson(context);
        BaseApplication.configMap = new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    /**
     * Both requests run one after the other on one worker thread, config map first. Results are
     * assigned from that thread, and no callback tells the caller when they are ready.
     */
    public void fetchRemoteConfig(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                //获取配置项
                HttpResult configResult = HttpRequester.getInstance().getHttp(UrlConstantManager.getInstance().getConfigUrl());
                if (null != configResult && configResult.isNetSuccess()) {
                    // An empty config body returns from the whole task, so the module list is not
                    // requested in that run either.
                    if (TextUtils.isEmpty(configResult.result)) {
                        return null;
                    }

                    try {
                        // The field is parsed before the cache write, so a body that fails to
                        // parse leaves both the field and the stored JSON as they were.
                        BaseApplication.configMap = new Gson().fromJson(configResult.result, new TypeToken<Map<String, String>>() {
                        }.getType());
                        CommonShareInfo.getInstance().setConfigMapJson(context, configResult.result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                //获取模块开关
                HttpResult moduleResult = HttpRequester.getInstance().getHttp(UrlConstantManager.getInstance().getModuleUrl());
                if (null != moduleResult && moduleResult.isNetSuccess()) {
                    LogUtil.e("hello", moduleResult.result);
                    if (TextUtils.isEmpty(moduleResult.result)) {
                        return null;
                    }

                    try {
                        // Same order as for the config map: the module list is stored only after
                        // it parses successfully.
                        BaseApplication.moduleNames = new Gson().fromJson(moduleResult.result, new TypeToken<ArrayList<String>>() {
                        }.getType());
                        CommonShareInfo.getInstance().setModuleNamesJson(context, moduleResult.result);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return null;
            }
        }.executeOnExecutor(AsyncTaskThreadPool.getExecutor());
    }
}
