package com.selnotro.atwork.infrastructure.utils.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncodeUtil {

    /**
     * URL-encodes a value (UTF-8) so that it can travel in an HTTP header; null becomes "".
     */
    public static String encode(String value) {
        if (null == value) {
            return "";
        }
        try {
            // Spaces become '+', not %20.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
