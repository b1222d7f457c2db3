package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * An acknowledgement of other messages, named by their delivery ids: that they were read, or a
 * request to remove them.
 */
public class AckPost extends BaseMessage {

    /**
     * Starts as an empty list, never null, and the type defaults to READ.
     */
    public List<String> ackIds = new ArrayList<>();

    public AckType type = AckType.READ;

    public enum AckType {
        READ,
        REMOVE
    }
}
