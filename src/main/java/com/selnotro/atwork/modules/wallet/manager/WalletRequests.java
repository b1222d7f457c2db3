/*
 * Sends the wallet's calls to the server through the shared HTTP requester. Each call is a JSON
 * POST, built either from single fields or from a request builder serialized by Gson. Calls whose
 * answer carries no data go through post, which turns the result into onSuccess or onError on an
 * ApiCallback. verifySecureCode and getWalletInfo instead hand a typed response to an
 * ApiCallback2. getWalletInfo also stores the fetched wallet in the organization settings before
 * its callback runs. confirmTransaction is the only instance method and is reached through
 * getInstance; the other calls are static.
 */
package com.selnotro.atwork.modules.wallet.manager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.wallet.requestJson.PayPasswordRequestBuilder;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletInfoRequestBuilder;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;

/**
 * The wallet calls of the server; the answers come on the main thread.
 */
public class WalletRequests {

    private static final WalletRequests sInstance = new WalletRequests();

    public static WalletRequests getInstance() {
        return sInstance;
    }

    /**
     * Confirms the transfer once the message carrying it is delivered; nothing waits for the answer.
     */
    public void confirmTransaction(String transactionId) {
        JsonObject body = new JsonObject();
        body.addProperty("transaction_id", transactionId);
        // The answer is read by nothing: success and failure end the same way for the caller.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getWalletConfirmTransactionUrl(), body.toString(),
                BasicResponseJSON.class, result -> {
                });
    }

    public static void sendSecureCode(String mobile, ApiCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        post(UrlConstantManager.getInstance().getWalletSecureCodeUrl(), body, callback);
    }

    public static void verifySecureCode(WalletInfoRequestBuilder builder, ApiCallback2<VerifyWalletMobileSecureCodeResponseJson> callback) {
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getWalletVerifySecureCodeUrl(),
                new Gson().toJson(builder), VerifyWalletMobileSecureCodeResponseJson.class, result -> {
                    if (result.isRequestSuccess()) {
                        // resultResponse is cast to the response class named in this same call.
                        callback.onSuccess((VerifyWalletMobileSecureCodeResponseJson) result.resultResponse);
                    } else {
                        callback.onError(result.getErrorCode(), result.getErrorMessage());
                    }
                });
    }

    public static void modifyMobile(String payPassword, WalletInfoRequestBuilder builder, ApiCallback callback) {
        // The builder's fields become the body, and pay_password is added beside them. Gson's
        // addProperty replaces a member of the same name, so a builder field serialized as
        // pay_password would be overwritten.
        JsonObject body = new Gson().toJsonTree(builder).getAsJsonObject();
        body.addProperty("pay_password", payPassword);
        post(UrlConstantManager.getInstance().getWalletModifyMobileUrl(), body, callback);
    }

    /**
     * Fetches the wallet and keeps it as the cached one before answering.
     */
    public static void getWalletInfo(ApiCallback2<WalletInfo> callback) {
        // The request carries no fields; its body is an empty JSON object.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getWalletInfoUrl(), "{}",
                WalletInfoResponseJson.class, result -> {
                    if (result.isRequestSuccess()) {
                        WalletInfo walletInfo = ((WalletInfoResponseJson) result.resultResponse).result;
                        // The cache is written before onSuccess runs, so any code the callback
                        // reaches already sees the new wallet.
                        OrganizationSettingsHelper.getInstance().setWalletInfo(BaseApplication.appContext, walletInfo);
                        callback.onSuccess(walletInfo);
                    } else {
                        callback.onError(result.getErrorCode(), result.getErrorMessage());
                    }
                });
    }

    public static void setPayPassword(PayPasswordRequestBuilder builder, ApiCallback callback) {
        post(UrlConstantManager.getInstance().getWalletSetPayPasswordUrl(), new Gson().toJsonTree(builder).getAsJsonObject(), callback);
    }

    public static void resetPayPassword(String password, WalletInfoRequestBuilder builder, ApiCallback callback) {
        JsonObject body = new Gson().toJsonTree(builder).getAsJsonObject();
        // The new password is added under the key password, next to the builder's serialized
        // fields.
        body.addProperty("password", password);
        post(UrlConstantManager.getInstance().getWalletResetPayPasswordUrl(), body, callback);
    }

    private static void post(String url, JsonObject body, ApiCallback callback) {
        // Shared by the calls whose answer carries no data: only success, or the error code and
        // message, reach the callback.
        HttpRequester.getInstance().postHttpAsync(url, body.toString(), BasicResponseJSON.class, (HttpResult result) -> {
            if (result.isRequestSuccess()) {
                callback.onSuccess();
            } else {
                callback.onError(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Shape of the wallet-info response: the base response fields plus the wallet under result.
     */
    static class WalletInfoResponseJson extends BasicResponseJSON {

        @SerializedName("result")
        WalletInfo result;
    }
}
