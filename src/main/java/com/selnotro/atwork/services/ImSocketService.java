package com.selnotro.atwork.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.selnotro.atwork.infrastructure.BaseApplication;

/**
 * The service that holds the IM connection while the user is signed in.
 */
public class ImSocketService extends Service {

    /**
     * Goes through the app context, so this can be called without an activity.
     */
    public static void closeConnection() {
        BaseApplication.appContext.stopService(new Intent(BaseApplication.appContext, ImSocketService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
