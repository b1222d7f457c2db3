package com.selnotro.translate.youdao;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonParser;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.translate.TranslateCallback;
import com.selnotro.translate.TranslateHttp;
import com.selnotro.translate.Translator;

/**
 * The Youdao engine: POSTs a form with the app key, the text and the source ("auto" when not
 * given) and target languages to the Youdao translation service ({@link AppState#youdaoTranslateUrl}),
 * which answers {"translation": "..."}.
 */
public class YoudaoTranslator implements Translator {

    private String appId;

    @Override
    public void init(Context context, String appId) {
        this.appId = appId;
    }

    @Override
    public void translate(String text, @Nullable Integer src, Integer dest, TranslateCallback callback) {
        // In a POST body, so a long text does not lengthen the URL; "auto" stands in for a missing
        // source.
        String form = "appKey=" + TranslateHttp.encode(appId)
                + "&q=" + TranslateHttp.encode(text)
                + "&from=" + (null == src ? "auto" : TranslateHttp.languageTag(src))
                + "&to=" + TranslateHttp.languageTag(dest);
        // An answer without "translation" throws here and reaches the callback as null.
        TranslateHttp.send(AppState.youdaoTranslateUrl, form,
                body -> JsonParser.parseString(body).getAsJsonObject().get("translation").getAsString(), callback);
    }
}
