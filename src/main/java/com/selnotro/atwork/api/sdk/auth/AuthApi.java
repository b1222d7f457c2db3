/*
 * Builds a JSON body for sign-in or the password check and posts it asynchronously to the URL from
 * UrlConstantManager. The parsed answer is then mapped onto a callback: a successful request goes
 * to the call's own success hook, and anything else goes to onFail with the result's error code
 * and message. The constructor keeps nothing, so instances hold no state between calls.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;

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
        // The response class tells the requester how to parse the body, so the cast of
        // resultResponse on success depends on this class matching LoginResponseJson.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getLoginUrl(), body.toString(), LoginResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onLoginSuccess((LoginResponseJson) result.resultResponse);
            } else {
                callback.onFail(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Asks the server whether the password is the signed-in user's.
     */
    public void verifyPassword(Context context, String password, AuthCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getVerifyPasswordUrl(), body.toString(), VerifyPasswordResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                // A successful request passes on only the valid flag, so a password that does not
                // match reaches onVerifyResult as false. onFail is reserved for requests that did
                // not succeed.
                callback.onVerifyResult(((VerifyPasswordResponseJson) result.resultResponse).result.mValid);
            } else {
                callback.onFail(result.getErrorCode(), result.getErrorMessage());
            }
        });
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
