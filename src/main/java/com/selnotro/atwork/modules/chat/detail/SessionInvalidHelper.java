package com.selnotro.atwork.modules.chat.detail;

import com.selnotro.atwork.R;

/**
 * The tip for a chat the server no longer lets the user into.
 */
public class SessionInvalidHelper {

    /** The tip for the {@link SessionInvalidType} code; a general tip for an unknown one. */
    public static int getTipRes(int sessionInvalidType) {
        // A code fromCode doesn't know comes back as Unknown and gets the general tip; for
        // example, 7 gives session_invalid.
        SessionInvalidType type = SessionInvalidType.fromCode(sessionInvalidType);
        if (SessionInvalidType.Dismissed == type) {
            return R.string.session_invalid_dismissed;
        }
        return SessionInvalidType.Removed == type ? R.string.session_invalid_removed : R.string.session_invalid;
    }
}
