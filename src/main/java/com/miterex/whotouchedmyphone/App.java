package com.miterex.whotouchedmyphone;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;

import com.miterex.whotouchedmyphone.service.ServiceController;
import com.miterex.whotouchedmyphone.utils.DirUtils;
import com.miterex.whotouchedmyphone.utils.Utils;

/**
 * Holds the process-wide singletons. The static getters return null until onCreate has run.
 */
public class App
        extends Application {

    private static volatile Handler applicationHandler;

    private static volatile App instance;

    private static volatile ServiceController serviceController;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        DirUtils.getInstance().init();
        serviceController = new ServiceController();
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        applicationHandler = new Handler(getMainLooper());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            // The return value is ignored here, and any exception is only logged, so a
            // configuration change cannot crash the process.
            Utils.getDisplaySize(this, newConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getApplicationHandler() {
        return applicationHandler;
    }

    public static ServiceController getServiceController() {
        return serviceController;
    }
}
