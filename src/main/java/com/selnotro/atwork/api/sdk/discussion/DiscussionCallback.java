/*
 * Groups the callback interfaces for the discussion calls. Each one extends NetWorkFailListener,
 * so every listener also receives networkFail with the error code and message; Loaded also
 * promises a non-null discussion.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.support.annotation.NonNull;

import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

/**
 * Answers of the discussion calls, on the main thread.
 */
public class DiscussionCallback {

    public interface Created extends NetWorkFailListener {
        void onCreated(Discussion discussion);
    }

    public interface Result extends NetWorkFailListener {
        void success();
    }

    public interface Loaded extends NetWorkFailListener {
        void onLoaded(@NonNull Discussion discussion);
    }
}
