/*
 * Checks the ongoing-call notification that VoipNoticeManager posts, read back through
 * Robolectric's shadow of NotificationManager under id 1911. The SDK held in the static
 * AppState.voipSdkType decides which call activity the notice opens. The duration argument decides
 * whether a formatted time follows the tip text. Because that field is global, tearDown restores
 * AGORA after every test.
 */
package com.selnotro.atwork.appservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity;
import com.selnotro.atwork.modules.voip.utils.VoipHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoipNoticeManagerTest {

    private final Context context = BaseApplication.appContext;
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        // Both tests change the static SDK type; without this reset a later test would inherit QSY
        // or null.
        AppState.voipSdkType = VoipSdkType.AGORA;
    }

    private Notification callNotification() {
        // Returns null once the notice is cancelled, which the cancel check relies on.
        return shadowOf(notifications).getNotification(1911);
    }

    @Test
    public void theOngoingCallNoticeOpensTheCallPageOfTheSdkAndCancelRemovesIt() {
        // A negative duration gives the bare tip text. The second call passes 0 and gets the tip
        // plus the formatted time.
        VoipNoticeManager.getInstance().showCallNotification(context, -1);
        Notification notification = callNotification();
        // getSavedIntent exposes the Intent inside the PendingIntent, so its target and extras are
        // checked without firing it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AgoraCallActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("extra_start_from_outside", false));
        assertEquals(context.getString(R.string.notification_voip_tip), shadowOf(notification).getContentText().toString());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notice away while the call lasts.
        assertTrue(0 != (notification.flags & Notification.FLAG_ONGOING_EVENT));

        AppState.voipSdkType = VoipSdkType.QSY;
        // Posting again under the same id replaces the earlier notice, so callNotification now
        // returns the QSY one.
        VoipNoticeManager.getInstance().showCallNotification(context, 0L);
        notification = callNotification();
        assertEquals(QsyCallActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(context.getString(R.string.notification_voip_tip) + " " + VoipHelper.formatTime(0L),
                shadowOf(notification).getContentText().toString());

        VoipNoticeManager.getInstance().cancelCallNotification(context);
        assertNull(callNotification());
    }

    @Test
    public void noSdkPostsNoNotice() {
        // With no SDK chosen, nothing is posted at all.
        AppState.voipSdkType = null;
        VoipNoticeManager.getInstance().showCallNotification(context, -1);
        assertEquals(0, shadowOf(notifications).size());
    }
}
