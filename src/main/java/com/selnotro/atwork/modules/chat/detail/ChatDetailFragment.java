package com.selnotro.atwork.modules.chat.detail;

/**
 * The chat screen's keys.
 */
public class ChatDetailFragment {

    /** The extra of the roaming-history broadcast that holds the fetched messages. */
    public static String extraNewMessage = "EXTRA_NEW_MESSAGE";
}
