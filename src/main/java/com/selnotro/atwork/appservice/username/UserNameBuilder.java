/*
 * Fluent holder where each setter stores one field and returns the same builder, so calls can be
 * chained. The fields are public, start as null, and are not checked here.
 */
package com.selnotro.atwork.appservice.username;

import android.widget.TextView;

/**
 * Which user's name goes into which text view.
 */
public class UserNameBuilder {

    public TextView mTextView;

    public String mUserId;

    public String mDomainId;

    public String mOrgId;

    /**
     * Each call gives a fresh builder, so values never carry over from one request to the next.
     */
    public static UserNameBuilder newBuilder() {
        return new UserNameBuilder();
    }

    public UserNameBuilder setTextView(TextView textView) {
        mTextView = textView;
        return this;
    }

    public UserNameBuilder setUserId(String userId) {
        mUserId = userId;
        return this;
    }

    public UserNameBuilder setDomainId(String domainId) {
        mDomainId = domainId;
        return this;
    }

    public UserNameBuilder setOrgId(String orgId) {
        mOrgId = orgId;
        return this;
    }
}
