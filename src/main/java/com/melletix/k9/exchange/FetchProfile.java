package com.melletix.k9.exchange;

/**
 * What a fetch should bring of each message.
 */
public class FetchProfile {
}
