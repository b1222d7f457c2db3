/*
 * Answers two VoIP questions from shared state: whether calls are available at all, and whether a
 * meeting is in progress.
 */
package com.selnotro.atwork.modules.voip.util;

import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.appservice.VoipManager;

public class VoipUtil {

    /** VoIP is on whenever an SDK is configured. */
    public static boolean isEnabled() {
        return null != AppState.voipSdkType;
    }

    public static boolean isInVoipMeeting() {
        // True while VoipManager holds meeting info.
        return null != VoipManager.getInstance().getMeetingInfo();
    }
}
