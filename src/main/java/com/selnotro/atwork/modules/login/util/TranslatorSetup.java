package com.selnotro.atwork.modules.login.util;

import android.content.Context;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.translate.TranslatorManager;

/**
 * At sign-in, chooses the translation engine that the domain's settings name, initialised with
 * their app id. Without settings, or with no known engine in them, the current one stays.
 */
public final class TranslatorSetup {

    private TranslatorSetup() {
    }

    public static void chooseFromDomainSettings(Context context) {
        DomainSettings settings = BaseApplication.getDomainSettings();
        // Without domain settings the current translator stays.
        if (null != settings) {
            // The application context is passed, so the long-lived manager doesn't keep the
            // signing-in activity.
            TranslatorManager.getInstance().setTranslatorType(context.getApplicationContext(),
                    settings.translatorType, settings.translatorAppId);
        }
    }
}
