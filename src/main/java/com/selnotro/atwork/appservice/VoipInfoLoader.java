/*
 * Reads VoipInfo by voipId, either asynchronously from the repository with a main-thread callback,
 * or synchronously through the VoipInfoCache with the repository as fallback, filling the cache.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;
import android.os.AsyncTask;

import com.foreverht.cache.VoipInfoCache;
import com.foreverht.db.service.repository.VoipInfoRepository;
import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.infrastructure.model.voip.VoipInfo;

public class VoipInfoLoader {

    private static final VoipInfoLoader instance = new VoipInfoLoader();

    public static VoipInfoLoader getInstance() {
        return instance;
    }

    public interface VoipInfoCallback {
        void onVoipInfoLoaded(VoipInfo voipInfo);
    }

    public void loadVoipInfoAsync(final Context context, final String voipId, final VoipInfoCallback callback) {
        // Queries the repository in the background and delivers the result, which may be null, on
        // the main thread.
        final AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected VoipInfo doInBackground(Object[] params) {
                return loadVoipInfo((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                notifyVoipInfoLoaded((VoipInfo)result);
            }

            protected VoipInfo loadVoipInfo(final Void... params) {
                // The async path skips VoipInfoCache and does not fill it.
                return VoipInfoRepository.getInstance().queryVoipInfo(voipId);
            }

            protected void notifyVoipInfoLoaded(final VoipInfo voipInfo) {
                super.onPostExecute(voipInfo);
                // A null callback is allowed and simply discards the result.
                if(callback == null) {
                    return;
                }
                callback.onVoipInfoLoaded(voipInfo);
            }
        };
        asyncTask.executeOnExecutor(VisitExecutor.getExecutor(), new Void[0]);
    }

    /**
     * Synchronous lookup that does not use context. Any non-null result, including one already
     * cached, is put back into the cache; a miss in both the cache and the repository returns
     * null.
     */
    public VoipInfo getVoipInfo(Context context, String voipId) {
        VoipInfo voipInfo = VoipInfoCache.getInstance().getVoipInfo(voipId);
        if(voipInfo == null) {
            voipInfo = VoipInfoRepository.getInstance().queryVoipInfo(voipId);
        }
        if(voipInfo != null) {
            VoipInfoCache.getInstance().putVoipInfo(voipInfo);
        }
        return voipInfo;
    }
}
