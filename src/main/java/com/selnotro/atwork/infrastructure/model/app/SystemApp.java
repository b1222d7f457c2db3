package com.selnotro.atwork.infrastructure.model.app;

/**
 * An app of the phone itself, opened by the address of its first bundle.
 */
public class SystemApp extends App {
}
