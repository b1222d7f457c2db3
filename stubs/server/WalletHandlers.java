/*
 * Part of the stand-in for the app's own server (see ReplacementServer): the wallet calls. Each
 * user's wallet (bound mobile, pay password) is kept in the data under "wallets", keyed by user id.
 * A secure code is issued per mobile (an SMS can't be sent here: the code is kept under
 * "secure_codes" for the one who holds the phone), and a checked code gives a token standing for
 * that mobile, which binding the mobile with the first pay password must present.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes seven wallet paths to one instance whose methods share the server's data sections,
 * created on first use, and an in-memory token map that is never written to the data. The flow is
 * secure-code (a six-digit code per mobile, replacing any earlier one), then verify-secure-code,
 * which maps a fresh UUID to the caller and mobile, then set-pay-password, which removes the token
 * even when another user presents it and overwrites any existing wallet. The other changes need an
 * existing wallet and check the pay password or bound mobile before the code, so those failures
 * leave the code unused.
 */
final class WalletHandlers {

    static final int ERROR_WRONG_SECURE_CODE = 20001;
    static final int ERROR_WRONG_PAY_PASSWORD = 20002;
    static final int ERROR_NO_WALLET = 20003;

    private final ReplacementServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** mobile token → "userId mobile" */
    private final Map<String, String> mMobileTokens = new ConcurrentHashMap<>();

    private WalletHandlers(ReplacementServer server) {
        mServer = server;
    }

    static void register(ReplacementServer server) {
        WalletHandlers handlers = new WalletHandlers(server);
        server.route("/v1/wallet/secure-code", handlers::sendSecureCode);
        server.route("/v1/wallet/verify-secure-code", handlers::verifySecureCode);
        server.route("/v1/wallet/modify-mobile", handlers::modifyMobile);
        server.route("/v1/wallet/info", handlers::info);
        server.route("/v1/wallet/set-pay-password", handlers::setPayPassword);
        server.route("/v1/wallet/reset-pay-password", handlers::resetPayPassword);
        server.route("/v1/wallet/modify-pay-password", handlers::modifyPayPassword);
    }

    private JsonObject section(String name) {
        JsonObject data = mServer.getData();
        if (!data.has(name)) {
            data.add(name, new JsonObject());
        }
        return data.getAsJsonObject(name);
    }

    private JsonObject wallet(String userId) throws ReplacementServer.ApiException {
        JsonElement wallet = section("wallets").get(userId);
        if (null == wallet) {
            throw new ReplacementServer.ApiException(ERROR_NO_WALLET, "The wallet has no bound mobile yet");
        }
        return wallet.getAsJsonObject();
    }

    /**
     * Uses up the secure code sent to the mobile; a wrong one keeps it.
     */
    private void checkSecureCode(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject codes = section("secure_codes");
        String mobile = request.string("mobile");
        JsonElement code = codes.get(mobile);
        if (null == code || !code.getAsString().equals(request.string("secure_code"))) {
            throw new ReplacementServer.ApiException(ERROR_WRONG_SECURE_CODE, "Wrong secure code");
        }
        codes.remove(mobile);
    }

    private void checkPayPassword(JsonObject wallet, String password) throws ReplacementServer.ApiException {
        if (!wallet.get("pay_password").getAsString().equals(password)) {
            throw new ReplacementServer.ApiException(ERROR_WRONG_PAY_PASSWORD, "Wrong pay password");
        }
    }

    private JsonElement sendSecureCode(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        request.requireUserId();
        section("secure_codes").addProperty(request.string("mobile"), String.format("%06d", mRandom.nextInt(1000000)));
        return JsonNull.INSTANCE;
    }

    private JsonElement verifySecureCode(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        checkSecureCode(request);
        String token = UUID.randomUUID().toString();
        mMobileTokens.put(token, userId + " " + request.string("mobile"));
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return result;
    }

    private JsonElement setPayPassword(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        String userId = request.requireUserId();
        String holder = mMobileTokens.remove(request.string("mobile_token"));
        if (null == holder || !holder.startsWith(userId + " ")) {
            throw new ReplacementServer.ApiException(ERROR_WRONG_SECURE_CODE, "Verify the mobile first");
        }
        JsonObject wallet = new JsonObject();
        wallet.addProperty("mobile", holder.substring(userId.length() + 1));
        wallet.addProperty("pay_password", request.string("password"));
        section("wallets").add(userId, wallet);
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyMobile(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject wallet = wallet(request.requireUserId());
        checkPayPassword(wallet, request.string("pay_password"));
        checkSecureCode(request);
        wallet.addProperty("mobile", request.string("mobile"));
        return JsonNull.INSTANCE;
    }

    private JsonElement info(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonElement wallet = section("wallets").get(request.requireUserId());
        JsonObject result = new JsonObject();
        result.add("mobile", null == wallet ? JsonNull.INSTANCE : wallet.getAsJsonObject().get("mobile"));
        return result;
    }

    private JsonElement resetPayPassword(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject wallet = wallet(request.requireUserId());
        if (!wallet.get("mobile").getAsString().equals(request.string("mobile"))) {
            throw new ReplacementServer.ApiException(ERROR_WRONG_SECURE_CODE, "Not the bound mobile");
        }
        checkSecureCode(request);
        wallet.addProperty("pay_password", request.string("password"));
        return JsonNull.INSTANCE;
    }

    private JsonElement modifyPayPassword(ReplacementServer.Request request) throws ReplacementServer.ApiException {
        JsonObject wallet = wallet(request.requireUserId());
        checkPayPassword(wallet, request.string("old_password"));
        wallet.addProperty("pay_password", request.string("password"));
        return JsonNull.INSTANCE;
    }
}
