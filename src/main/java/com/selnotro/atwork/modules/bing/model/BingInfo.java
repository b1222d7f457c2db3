package com.selnotro.atwork.modules.bing.model;

import com.selnotro.atwork.infrastructure.newmessage.ReadState;

/**
 * A bing (an urgent message) and whether the user has read it.
 */
public class BingInfo {

    public String mBingId;

    public ReadState mReadState = ReadState.Unread;
}
