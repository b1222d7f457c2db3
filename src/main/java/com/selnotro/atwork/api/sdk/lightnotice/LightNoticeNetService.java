package com.selnotro.atwork.api.sdk.lightnotice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * Reads a light app's notice from the address the app names.
 */
public class LightNoticeNetService {

    /**
     * Off the main thread; the listener hears on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryLightNotice(String url, Context context, OnLightNoticeListener listener) {
        // A thread-pool executor lets this run beside other tasks instead of queuing behind them
        // on the default serial executor.
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... voids) {
                return HttpRequester.getInstance().getHttp(url).parseResponse(LightNoticeData.class);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                // Success needs HTTP 200 and an envelope status of 0, so resultResponse is never
                // null in this branch.
                if (result.isRequestSuccess()) {
                    listener.onSuccess((LightNoticeData) result.resultResponse);
                } else {
                    listener.fail();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnLightNoticeListener {
        void onSuccess(LightNoticeData lightNotice);

        void fail();
    }
}
