package com.selnotro.atwork.appservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selnotro.atwork.R;

/**
 * Base of the app's notification posters: they post on the app's one notification channel.
 */
public class NotificationBase {

    /**
     * Every notification of the app uses this channel id.
     */
    public static final String DEFAULT_CHANNEL_ID = "atwork_default";

    /**
     * A builder on the app's channel, which it creates first where the platform has channels.
     */
    public static class CompatNotificationBuilder extends NotificationCompat.Builder {

        public CompatNotificationBuilder(Context context) {
            super(context, DEFAULT_CHANNEL_ID);
            // Channels exist only from Android O. Older versions ignore the channel id given to
            // the builder.
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating an existing channel id again keeps the user's settings for it, so this
                // may run for every builder.
                manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
