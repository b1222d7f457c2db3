package com.selnotro.atwork.api.sdk.net;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Sends the app's requests to the server, blocking; call it off the main thread. Each request
 * carries the signed-in user's access token.
 */
public class HttpRequester {

    /**
     * There is one shared instance. It keeps no per-request state, so concurrent tasks can use it.
     */
    private static final HttpRequester sInstance = new HttpRequester();

    /**
     * This limit applies separately to connecting and to each read, not to the whole exchange.
     */
    private static final int TIMEOUT_MS = 15000;

    public static HttpRequester getInstance() {
        return sInstance;
    }

    public HttpResult getHttp(String url) {
        return request("GET", url, null);
    }

    public HttpResult postHttp(String url, String json) {
        return request("POST", url, json);
    }

    /**
     * Posts off the main thread, reads the answer as the given type and hands the result to the
     * listener on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void postHttpAsync(String url, String json, Class<? extends BasicResponseJSON> type, ResultListener listener) {
        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                // Parsing also happens on the background thread, so the listener receives a
                // finished result.
                return postHttp(url, json).parseResponse(type);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                listener.onResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Gets a file into destPath. A failed answer's body is read as the server's envelope.
     */
    public HttpResult downloadFile(String url, String destPath) {
        return request("GET", url, null, destPath);
    }

    private HttpResult request(String method, String url, String json) {
        return request(method, url, json, null);
    }

    /**
     * I/O failures are never thrown. Any IOException leaves statusCode at NO_ANSWER (-1).
     */
    private HttpResult request(String method, String url, String json, String destPath) {
        HttpResult httpResult = HttpResult.newInstance();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The token is read on every request, so a new sign-in applies to the next call. With
            // no token, no Authorization header is sent.
            String token = AppSessionManager.getInstance().getAccessToken(BaseApplication.appContext);
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            // Only a non-null body turns on output, and GET passes null. An empty string is still
            // posted.
            if (null != json) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and reads the status. It must come first, because
            // the status decides which stream to read.
            httpResult.statusCode = connection.getResponseCode();
            // Only 200 writes the file. Any other status falls through, and its body is read as
            // text.
            if (null != destPath && httpResult.isNetSuccess()) {
                try (InputStream in = connection.getInputStream()) {
                    // REPLACE_EXISTING overwrites a file left by an earlier attempt; without it,
                    // the copy throws if the file exists.
                    Files.copy(in, Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
                }
                return httpResult;
            }
            // Below 400 the body is on the input stream; from 400 up it is on the error stream,
            // which is null when there is no body.
            InputStream in = httpResult.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            httpResult.setResultText(null == in ? null : readText(in));
            // Only downloads parse here. Other calls leave parsing to their caller, which knows
            // the answer type.
            if (null != destPath) {
                httpResult.parseResponse(BasicResponseJSON.class);
            }
        } catch (IOException e) {
            // This overwrites any status already read, so a body that breaks off mid-read also
            // counts as no answer.
            httpResult.statusCode = HttpResult.NO_ANSWER;
        } finally {
            // Runs on every path, including the early return after a download.
            if (null != connection) {
                connection.disconnect();
            }
        }
        return httpResult;
    }

    public interface ResultListener {
        void onResult(HttpResult result);
    }

    /**
     * Closes the stream it is given.
     */
    private static String readText(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        }
    }
}
