package com.selnotro.atwork.testing;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.Gson;
import com.selnotro.atwork.R;

import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.auth.LoginResponseJson;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.store.DomainSettingsManager;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;

import org.robolectric.Robolectric;

import java.io.IOException;

import server.ReplacementServer;

/**
 * Starts the replacement server for a test, and signs a seed user in through the app's own
 * request path.
 */
public final class TestSession {

    private TestSession() {
    }

    public static ReplacementServer startServer() throws IOException {
        // Port 0 takes any free port; the app's base url is then pointed at it so every request
        // reaches this server.
        ReplacementServer server = ReplacementServer.start(0);
        UrlConstantManager.getInstance().setBaseUrl(server.getBaseUrl());
        return server;
    }

    public static void signIn(String username, String password) {
        // The request completes on the calling thread. A failed login leaves no parsed result, and
        // the cast or field read below throws.
        HttpResult result = HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getLoginUrl(),
                "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").parseResponse(LoginResponseJson.class);
        LoginResponseJson.Result login = ((LoginResponseJson) result.resultResponse).result;
        // Stores the user and token the way sign-in does, so later requests go out signed in.
        AppSessionManager.getInstance().saveLogin(BaseApplication.appContext, login.mUser, login.mAccessToken);
    }

    /**
     * Signs in through the sign-in screen, as the user does; returns the screen once it has closed.
     */
    public static Activity signInOnScreen(String account, String password) {
        // setup() runs create, start and resume, so the fields and button exist before they are
        // filled.
        Activity login = Robolectric.buildActivity(LoginWithAccountActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // Sign-in finishes in the background and then closes the screen. If it never closes,
        // Waiter fails after ten seconds.
        Waiter.until(login::isFinishing);
        return login;
    }

    /**
     * Stores other domain settings than the seed's, for a rule's other branch, as sign-in stores them.
     */
    public static void storeDomainSettings(String json) {
        // Parsed with Gson into DomainSettings and saved where sign-in saves them, so code reading
        // settings cannot tell the difference.
        DomainSettingsManager.getInstance().saveDomainSettings(BaseApplication.appContext, new Gson().fromJson(json, DomainSettings.class));
    }
}
