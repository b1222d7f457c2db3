package com.selnotro.translate;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.selnotro.atwork.infrastructure.utils.language.LocaleHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP request of the translation engines: it runs off the main thread and hands the answer
 * to the callback on the main thread. A failed request (no connection, an error status, an
 * answer without the translation) answers null.
 */
public final class TranslateHttp {

    public interface AnswerReader {
        String read(String body);
    }

    private TranslateHttp() {
    }

    /**
     * GETs the url, or POSTs the form to it when the form is not null.
     */
    public static void send(String url, @Nullable String form, AnswerReader reader, TranslateCallback callback) {
        // Requests share the AsyncTask pool, so several can run at once and answer in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String answer;
            try {
                // The reader runs on this worker thread; its exceptions, such as a missing field,
                // count as a failure.
                answer = reader.read(fetch(url, form));
            } catch (IOException | RuntimeException e) {
                answer = null;
            }
            // answer is assigned in two branches, so the lambda needs this final copy.
            String result = answer;
            // One callback per send, on failure too.
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        });
    }

    private static String fetch(String url, @Nullable String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Each limit is 15 s; the read limit applies to each read, not to the whole answer.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (null != form) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The form is written as given, so its values must already be encoded.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status but 200, other 2xx codes included, is a failure; the error body is not
            // read.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the answer declares.
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public static String encode(@Nullable String value) {
        try {
            // null becomes the empty string; form encoding turns "a b&c" into "a+b%26c".
            return URLEncoder.encode(null == value ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The language tag of a language code of the settings (-1 follows the system, 0 simplified
     * Chinese, 1 traditional Chinese, 2 English), e.g. "zh-CN".
     */
    public static String languageTag(@Nullable Integer code) {
        return LocaleHelper.getLocale(null == code ? LocaleHelper.FOLLOW_SYSTEM : code).toLanguageTag();
    }
}
