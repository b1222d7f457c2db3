package com.selnotro.atwork.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.chat.ChatNotificationMessage;
import com.selnotro.atwork.modules.main.activity.MainActivity;

/**
 * Raises the system notifications of the chat list: one per session, replaced by its next one,
 * opening the app.
 */
public class NotifyService extends NotificationBase {

    private static final NotifyService sInstance = new NotifyService();

    public static NotifyService getInstance() {
        return sInstance;
    }

    /**
     * Shows the session's last message.
     */
    public void notifySession(Context context, ChatSession session) {
        // A session's last message is never silent.
        notify(context, session, session.lastMessageText, false);
    }

    /**
     * Shows the message of the session; a silent one makes no sound and no vibration.
     */
    public void notifyMessage(Context context, ChatNotificationMessage message, ChatSession session, boolean silent) {
        notify(context, session, message.content, silent);
    }

    private void notify(Context context, ChatSession session, String text, boolean silent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and the same intent are used for every session, so UPDATE_CURRENT gives
        // all notifications one shared PendingIntent that opens MainActivity. Android S and later
        // require FLAG_IMMUTABLE.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new CompatNotificationBuilder(context)
                .setSmallIcon(R.mipmap.icon_notice_small)
                .setContentTitle(session.name)
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .setDefaults(silent ? 0 : Notification.DEFAULT_ALL)
                .build();
        // The tag is the session identifier and the id is always 0, so each session keeps one
        // notification and its next one replaces it.
        manager.notify(session.identifier, 0, notification);
    }
}
