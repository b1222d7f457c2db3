/*
 * Holds one behaviour record as plain Gson-named fields, assembled through the nested builder.
 * newBuilder gives a fresh builder; each setter writes straight into that builder's single log and
 * returns the builder for chaining; build settles the id and hands the log over. Fields a caller
 * never sets stay null, except the two times, which start at -1.
 */
package com.selnotro.atwork.infrastructure.model.behavior.log;

import com.google.gson.annotations.SerializedName;

/**
 * One behaviour log: what the user did, from when to when, where, and on which device and build.
 * It is saved and uploaded in this form.
 */
public class BehaviorLog {

    /**
     * Unique for each log; the saved row's key.
     */
    @SerializedName("uuid")
    public String uuid;

    /**
     * What the log is about (the workplace, an app, a page); a later visit of the same thing has
     * the same id. A log built without one takes its uuid.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("action")
    public BehaviorAction action;

    /**
     * Starts at -1 like endTime, so a log built without a start time carries -1 rather than 0.
     */
    @SerializedName("start_time")
    public long startTime = -1;

    /**
     * -1 while the log has no end.
     */
    @SerializedName("end_time")
    public long endTime = -1;

    @SerializedName("org_id")
    public String orgId;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("domain_id")
    public String domainId;

    @SerializedName("app_name")
    public String appName;

    @SerializedName("url")
    public String url;

    @SerializedName("device_model")
    public String deviceModel;

    @SerializedName("os_version")
    public String osVersion;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("version_code")
    public String versionCode;

    @SerializedName("build_number")
    public String buildNumber;

    @SerializedName("platform")
    public ClientPlatform platform;

    @SerializedName("log_type")
    public LogType logType;

    @SerializedName("network")
    public String network;

    @SerializedName("package_name")
    public String packageName;

    /**
     * Each call makes a builder holding its own new log, so separate builders never share fields.
     */
    public static BehaviorLogBuilder newBuilder() {
        return new BehaviorLogBuilder();
    }

    /**
     * Setters may run in any order and more than once; each overwrites one field, so the last
     * value wins.
     */
    public static class BehaviorLogBuilder {

        /**
         * The one log this builder fills; build returns this same object, so a setter called after
         * build still changes the returned log, and two build calls give one object.
         */
        private final BehaviorLog mLog = new BehaviorLog();

        /**
         * Nothing here makes the uuid unique; the caller supplies it.
         */
        public BehaviorLogBuilder uuid(String uuid) {
            mLog.uuid = uuid;
            return this;
        }

        public BehaviorLogBuilder id(String id) {
            mLog.id = id;
            return this;
        }

        public BehaviorLogBuilder action(BehaviorAction action) {
            mLog.action = action;
            return this;
        }

        public BehaviorLogBuilder startTime(long startTime) {
            mLog.startTime = startTime;
            return this;
        }

        /**
         * Passing -1 leaves the log open-ended, the same as never calling this.
         */
        public BehaviorLogBuilder endTime(long endTime) {
            mLog.endTime = endTime;
            return this;
        }

        public BehaviorLogBuilder orgId(String orgId) {
            mLog.orgId = orgId;
            return this;
        }

        public BehaviorLogBuilder appId(String appId) {
            mLog.appId = appId;
            return this;
        }

        public BehaviorLogBuilder domainId(String domainId) {
            mLog.domainId = domainId;
            return this;
        }

        public BehaviorLogBuilder appName(String appName) {
            mLog.appName = appName;
            return this;
        }

        public BehaviorLogBuilder url(String url) {
            mLog.url = url;
            return this;
        }

        public BehaviorLogBuilder deviceModel(String deviceModel) {
            mLog.deviceModel = deviceModel;
            return this;
        }

        public BehaviorLogBuilder osVersion(String osVersion) {
            mLog.osVersion = osVersion;
            return this;
        }

        public BehaviorLogBuilder versionName(String versionName) {
            mLog.versionName = versionName;
            return this;
        }

        public BehaviorLogBuilder versionCode(String versionCode) {
            mLog.versionCode = versionCode;
            return this;
        }

        public BehaviorLogBuilder buildNumber(String buildNumber) {
            mLog.buildNumber = buildNumber;
            return this;
        }

        public BehaviorLogBuilder platform(ClientPlatform platform) {
            mLog.platform = platform;
            return this;
        }

        public BehaviorLogBuilder logType(LogType logType) {
            mLog.logType = logType;
            return this;
        }

        public BehaviorLogBuilder network(String network) {
            mLog.network = network;
            return this;
        }

        public BehaviorLogBuilder packageName(String packageName) {
            mLog.packageName = packageName;
            return this;
        }

        /**
         * The id fallback runs here rather than in the setters, so it sees the final uuid whatever
         * the call order; for example id(null) then uuid("u1") builds a log whose id is "u1".
         */
        public BehaviorLog build() {
            // Only a null id is replaced; when uuid is null as well, id stays null.
            if (null == mLog.id) {
                mLog.id = mLog.uuid;
            }
            return mLog;
        }
    }
}
