package com.miterex.whotouchedmyphone.service;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.content.ContextCompat;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.utils.LogUtils;

/**
 * Starts, stops and binds MonitorService through the application context.
 */
public class ServiceController {

    private static final String TAG = "ServiceController";

    /**
     * True between the service's onCreate and onDestroy.
     */
    public boolean isServiceStarted() {
        return MonitorService.isRunning();
    }

    /**
     * Started as a foreground service where the API asks for it (26+).
     */
    public void startService() {
        LogUtils.debug(TAG, "startService");
        ContextCompat.startForegroundService(App.getInstance(), serviceIntent());
    }

    public void stopService() {
        LogUtils.debug(TAG, "stopService");
        App.getInstance().stopService(serviceIntent());
    }

    public void bindService(ServiceConnection connection) {
        App.getInstance().bindService(serviceIntent(), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(ServiceConnection connection) {
        App.getInstance().unbindService(connection);
    }

    private Intent serviceIntent() {
        return new Intent(App.getInstance(), MonitorService.class);
    }
}
