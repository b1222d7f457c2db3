package com.selnotro.atwork.api.sdk.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * Sign-in and the account password check. The requests run off the main thread; the callbacks
 * are delivered on it.
 */
public class AuthApi {

    public AuthApi(Context context) {
    }

    public void login(String username, String password, LoginCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        post(UrlConstantManager.getInstance().getLoginUrl(), body, LoginResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onLoginSuccess((LoginResponseJson) result.resultResponse);
            } else {
                callback.onFail(errorCode(result), errorMessage(result));
            }
        });
    }

    /**
     * Asks the server whether the password is the signed-in user's.
     */
    public void verifyPassword(Context context, String password, AuthCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        post(UrlConstantManager.getInstance().getVerifyPasswordUrl(), body, VerifyPasswordResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onVerifyResult(((VerifyPasswordResponseJson) result.resultResponse).result.mValid);
            } else {
                callback.onFail(errorCode(result), errorMessage(result));
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void post(String url, JsonObject body, Class<? extends BasicResponseJSON> type, ResultHandler handler) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                return HttpRequester.getInstance().postHttp(url, body.toString()).parseResponse(type);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                handler.handle(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static int errorCode(HttpResult result) {
        return null == result.resultResponse ? result.statusCode : result.resultResponse.status;
    }

    private static String errorMessage(HttpResult result) {
        return null == result.resultResponse ? null : result.resultResponse.message;
    }

    private interface ResultHandler {
        void handle(HttpResult result);
    }

    public interface AuthCallback {
        void onVerifyResult(boolean valid);

        void onFail(int errorCode, String errorMsg);
    }

    public interface LoginCallback {
        void onLoginSuccess(LoginResponseJson response);

        void onFail(int errorCode, String errorMsg);
    }
}
