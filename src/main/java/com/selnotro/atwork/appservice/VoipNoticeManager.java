/*
 * Shows the ongoing notification for an active voice call and cancels it. Tapping the notification
 * opens the call screen of the VoIP SDK selected in AppState. showCallNotification picks the
 * activity, wraps it in a PendingIntent through createPendingIntent, builds the notification with
 * buildNotification and posts it under a fixed id, which cancelCallNotification later removes.
 * cancelAllNotifications cancels every id held in notificationIds and then forgets them.
 */
package com.selnotro.atwork.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.utils.VoipHelper;

import java.util.HashSet;
import java.util.Set;

public class VoipNoticeManager extends NotificationBase {

    private static final Object sLock = new Object();

    /**
     * Double-checked lazy singleton. The field is volatile, so the unlocked read never sees a
     * partly constructed instance.
     */
    public static volatile VoipNoticeManager instance;

    /**
     * Ids that cancelAllNotifications cancels. This class only reads and clears the set.
     */
    public Set<Integer> notificationIds = new HashSet<>();

    public static VoipNoticeManager getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new VoipNoticeManager();
                }
            }
        }

        return instance;
    }

    /**
     * Nothing is posted when the SDK type is neither Agora nor QSY. A delivery time of -1 means no
     * time is shown; any other value is formatted and appended to the tip text.
     */
    public void showCallNotification(Context context, long msgDeliveryTimeInMillis) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        Class<?> targetClazz = null;
        if (VoipSdkType.AGORA == AppState.voipSdkType) {
            targetClazz = AgoraCallActivity.class;

        } else if (VoipSdkType.QSY == AppState.voipSdkType) {
            targetClazz = QsyCallActivity.class;
        }


        if (null != targetClazz) {
            PendingIntent pendingIntent = createPendingIntent(context, intent, targetClazz);
            String text = context.getText(R.string.notification_voip_tip).toString();
            final String title = context.getText(R.string.voip_voice_meeting).toString();

            if (-1 != msgDeliveryTimeInMillis) {
                text += " " + VoipHelper.formatTime(msgDeliveryTimeInMillis);
            }

            // Posted with ongoingEvent set to true, so the user cannot swipe the notification
            // away.
            Notification notification = buildNotification(context, pendingIntent, text, title, true);
            // show call notification
            notificationManager.notify(1911, notification);
        }

    }


    /**
     * The final flags come from the ORs after build(), which add FLAG_AUTO_CANCEL whatever the
     * builder setting was. With ongoingEvent, FLAG_ONGOING_EVENT and FLAG_NO_CLEAR are added as
     * well.
     */
    @NonNull
    public Notification buildNotification(Context context, PendingIntent pendingIntent, String text, String title, boolean ongoingEvent) {
        Notification notification;

        NotificationCompat.Builder builder = new CompatNotificationBuilder(context);
        builder.setAutoCancel(false);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(pendingIntent);
        // Lollipop and newer use the small notification icon; older versions use the logo.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            builder.setSmallIcon(R.mipmap.icon_notice_small);
        } else {
            builder.setSmallIcon(R.mipmap.icon_logo);
        }

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_logo));
        builder.setWhen(System.currentTimeMillis());

        // Channel ids exist from Android O onward; NotificationBase's default channel is used.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            builder.setChannelId(NotificationBase.DEFAULT_CHANNEL_ID);
        }

        notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (ongoingEvent) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;

        }

        return notification;
    }

    /**
     * NEW_TASK allows the start from a non-activity context, and CLEAR_TOP brings an existing
     * instance of the target activity forward. With request code 0 and FLAG_UPDATE_CURRENT,
     * repeated calls for the same target reuse one PendingIntent and replace its extras.
     */
    public PendingIntent createPendingIntent(Context context, Intent intent, Class<?> clazz) {
        intent.setClass(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_start_from_outside", true);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the same fixed id as showCallNotification, so it removes that notification.
     */
    public void cancelCallNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(1911);
    }

    public void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        for (Integer id : notificationIds) {
            notificationManager.cancel(id);
        }

        // The set is cleared after cancelling, so the same ids are not cancelled again on the next
        // call.
        notificationIds.clear();
    }
}
