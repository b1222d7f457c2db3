/*
 * Assembled through newBuilder().logs(...).build(), and Gson writes the list under "logs".
 */
package com.selnotro.atwork.api.sdk.behaviorlog.model.request;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorLog;

import java.util.List;

/**
 * The body of a behaviour-log upload: the logs.
 */
public class BehaviorLogRequest {

    @SerializedName("logs")
    public List<BehaviorLog> mLogs;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private final BehaviorLogRequest mRequest = new BehaviorLogRequest();

        public Builder logs(List<BehaviorLog> logs) {
            mRequest.mLogs = logs;
            return this;
        }

        public BehaviorLogRequest build() {
            // build returns the same instance on every call. Calling logs again after build
            // therefore also changes a request that was already handed out.
            return mRequest;
        }
    }
}
