package com.melletix.k9.exchange.internet;

import com.melletix.k9.exchange.Body;

/**
 * A body of text, already decoded.
 */
public class TextBody implements Body {

    /**
     * Stored already decoded, so no charset or transfer encoding is left to apply.
     */
    private final String mText;

    public TextBody(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
