package com.selnotro.translate.google;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonParser;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.translate.TranslateCallback;
import com.selnotro.translate.TranslateHttp;
import com.selnotro.translate.Translator;

/**
 * The Google engine: GETs the Google translation service ({@link AppState#googleTranslateUrl})
 * with the key, the text, the target language and, when given, the source language as query
 * parameters; the service answers {"translatedText": "..."}.
 */
public class GoogleTranslator implements Translator {

    private String appId;

    @Override
    public void init(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    public void translate(String text, @Nullable Integer src, Integer dest, TranslateCallback callback) {
        // The key and text are encoded; language tags go in as they are. Without src no "source"
        // parameter is sent.
        String url = AppState.googleTranslateUrl
                + "?key=" + TranslateHttp.encode(appId)
                + "&q=" + TranslateHttp.encode(text)
                + "&target=" + TranslateHttp.languageTag(dest)
                + (null == src ? "" : "&source=" + TranslateHttp.languageTag(src));
        // A missing "translatedText" makes get() return null, and the NullPointerException reaches
        // the callback as null.
        TranslateHttp.send(url, null,
                body -> JsonParser.parseString(body).getAsJsonObject().get("translatedText").getAsString(), callback);
    }
}
