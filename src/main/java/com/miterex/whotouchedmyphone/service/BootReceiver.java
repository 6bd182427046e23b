package com.miterex.whotouchedmyphone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.utils.LogUtils;
import com.miterex.whotouchedmyphone.utils.MonitoringUtils;

/**
 * Starts the monitoring service after boot when both restart on boot and monitoring are on.
 */
public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && MonitoringUtils.isBootRestartEnabled()
                && MonitoringUtils.isScreenMonitoringEnabled()) {
            LogUtils.debug(TAG, "boot completed, starting service");
            App.getServiceController().startService();
        }
    }
}
