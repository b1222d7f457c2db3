package com.melletix.k9.exchange;

/**
 * The content of a message or of one of its parts.
 */
public interface Body {
}
