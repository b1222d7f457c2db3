package com.selnotro.atwork.infrastructure.model.voip;

/**
 * What the app keeps of a VoIP meeting's group: whether its files are read-only to members.
 */
public class VoipInfo {

    public String mId;

    public boolean mReadOnly;

    public VoipInfo(String id, boolean readOnly) {
        mId = id;
        mReadOnly = readOnly;
    }
}
