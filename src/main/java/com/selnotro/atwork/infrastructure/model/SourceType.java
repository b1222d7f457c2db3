package com.selnotro.atwork.infrastructure.model;

/**
 * Where a new bing is started from.
 */
public enum SourceType {
    /**
     * USER is the only source a bing can name here.
     */
    USER
}
