package com.selnotro.atwork.infrastructure.model.app;

/**
 * A web app, opened in the app's web view.
 */
public class LightApp extends App {
}
