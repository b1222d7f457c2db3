package com.selnotro.atwork.infrastructure.newmessage;

/**
 * A member's receipt of a bing: who confirmed it, and when.
 */
public class ReadReceipt {

    public String receiveFrom;

    public long timestamp;
}
