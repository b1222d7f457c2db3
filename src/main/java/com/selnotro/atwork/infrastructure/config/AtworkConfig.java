package com.selnotro.atwork.infrastructure.config;

/**
 * Build-time switches of the chat features: the organization file space and the roaming history.
 */
public class AtworkConfig {

    /**
     * Off: organizations get no file space in this build.
     */
    public static boolean ORG_DROPBOX_ENABLE = false;

    /** Which messages the roaming history brings: all of them. */
    public static String ROAMING_QUERY_TYPE = "all";

    /**
     * Twenty messages per page of roaming history.
     */
    public static int ROAMING_MESSAGE_PAGE_SIZE = 20;

    /** The kind of build; a "customer" build lets group owners set a watermark. */
    public static String APP_TYPE = "customer";
}
