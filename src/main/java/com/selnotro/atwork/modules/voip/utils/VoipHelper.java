package com.selnotro.atwork.modules.voip.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoipHelper {

    /**
     * @return the time of day of the moment, as "HH:mm"
     */
    public static String formatTime(long millis) {
        // A new SimpleDateFormat on every call, since one instance is not thread-safe; it uses the
        // device's time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
