package com.selnotro.atwork.modules.voip.util;

import com.selnotro.atwork.appservice.VoipManager;

public class VoipUtil {

    public static boolean isInVoipMeeting() {
        return null != VoipManager.getInstance().getMeetingInfo();
    }
}
