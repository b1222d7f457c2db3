package com.selnotro.atwork.appservice.request;

import android.widget.TextView;

/**
 * What {@link com.selnotro.atwork.utils.MessageSender#display} shows: a user's name, put into a
 * format, in a text view; the default text until the user is known.
 */
public class MessageBuilder {

    public TextView mTextView;
    public String mDefaultText;
    public String mUserId;
    public String mDomainId;
    /**
     * The name fills the format's one %s. The default "%s" shows the name alone, and "From %s"
     * shows "From " before it.
     */
    public String mFormat = "%s";

    public static MessageBuilder newRequest() {
        return new MessageBuilder();
    }

    public MessageBuilder setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }

    /**
     * Shown until the user is known.
     */
    public MessageBuilder setDefaultText(String defaultText) {
        mDefaultText = defaultText;
        return this;
    }

    public MessageBuilder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public MessageBuilder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public MessageBuilder setFormat(String format) {
        mFormat = format;
        return this;
    }
}
