/*
 * App.Deserializer picks a subclass by this; missing values become LightApp.
 */
package com.selnotro.atwork.infrastructure.model.app.enums;

public enum AppType {
    LightApp,
    NativeApp,
    ServiceApp,
    LocalApp
}
