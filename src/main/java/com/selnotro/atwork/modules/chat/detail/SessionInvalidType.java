package com.selnotro.atwork.modules.chat.detail;

/**
 * Why a session can no longer be used.
 */
public enum SessionInvalidType {
    Unknown(-1),
    /** The user was removed from the discussion. */
    Removed(1),
    /** The discussion was dismissed. */
    Dismissed(2);

    public final int code;

    SessionInvalidType(int code) {
        this.code = code;
    }

    /**
     * Any code but 1 or 2 gives Unknown, and so does -1 itself.
     */
    public static SessionInvalidType fromCode(int code) {
        for (SessionInvalidType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return Unknown;
    }
}
