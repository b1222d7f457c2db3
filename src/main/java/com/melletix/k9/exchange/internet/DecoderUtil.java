/*
 * Wraps mime4j's encoded-word decoder so that a null header value passes through as null.
 */
package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Message;

import org.apache.james.mime4j.codec.DecodeMonitor;

/**
 * Decodes RFC 2047 encoded words ("=?UTF-8?B?...?=") in header values.
 */
public class DecoderUtil {

    public static String decodeEncodedWords(String body, Message message) {
        // Null means the header was absent; returning early lets callers such as getSubject pass a
        // missing field straight through.
        if (body == null) {
            return null;
        }
        return org.apache.james.mime4j.codec.DecoderUtil.decodeEncodedWords(body, DecodeMonitor.SILENT);
    }
}
