/*
 * Keeps one process-wide translator, chosen by type, and sends each translate request to it with
 * the app's currently selected language as the target. The translator starts as null, so
 * setTranslatorType must run before translate.
 */
package com.selnotro.translate;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.translate.TranslatorType;
import com.selnotro.atwork.infrastructure.utils.language.LocaleHelper;
import com.selnotro.translate.google.GoogleTranslator;
import com.selnotro.translate.youdao.YoudaoTranslator;

public class TranslatorManager {

	/**
	 * Created lazily on the first getInstance call and reused after that.
	 */
	private static TranslatorManager instance;

	private Translator translator;

	private TranslatorManager() {
	}

	public static TranslatorManager getInstance() {
		if (instance == null) {
			instance = new TranslatorManager();
		}
		return instance;
	}

	public Translator getTranslator() {
		return translator;
	}

	/**
	 * The chosen translator is initialised with the app id. Any other type, including null, leaves
	 * the current translator unchanged.
	 */
	public void setTranslatorType(Context context, TranslatorType translatorType, String appId) {
		if (TranslatorType.YOUDAO == translatorType) {
			translator = new YoudaoTranslator();
			translator.init(context, appId);
		} else if (TranslatorType.GOOGLE == translatorType) {
			translator = new GoogleTranslator();
			translator.init(context, appId);
		}
	}

	public void translate(Context context, String content, TranslateCallback translateCallback) {
		// The source language is passed as null. The target language comes from LocaleHelper for
		// the given context.
		getTranslator().translate(content, null, LocaleHelper.getSelectedLanguage(context), translateCallback);
	}
}
