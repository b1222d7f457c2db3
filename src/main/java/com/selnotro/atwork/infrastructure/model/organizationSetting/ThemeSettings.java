package com.selnotro.atwork.infrastructure.model.organizationSetting;

/**
 * An organization's look in the app.
 */
public class ThemeSettings {
}
