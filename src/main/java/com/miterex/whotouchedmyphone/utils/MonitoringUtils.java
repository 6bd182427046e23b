package com.miterex.whotouchedmyphone.utils;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.PrefsHelper;

/**
 * Monitoring settings, kept as strings through PrefsHelper. A missing key reads "", which counts
 * as false, NEW_CAMERA and a delay of 0.
 */
public class MonitoringUtils {

    public enum CameraApi { OLD_CAMERA, NEW_CAMERA }

    private static final String SCREEN_MONITORING = "screen_monitoring";
    private static final String BOOT_RESTART = "boot_restart";
    private static final String CAMERA_API = "camera_api";
    private static final String FIRST_LAUNCH_HAPPENED = "first_launch_happened";
    private static final String CAMERA_FAILED = "camera_failed";
    private static final String NEW_DATA = "new_data";
    private static final String PHOTO_CAPTURE_DELAY = "photo_capture_delay";

    public static boolean isScreenMonitoringEnabled() {
        return getFlag(SCREEN_MONITORING);
    }

    public static void toggleScreenMonitoring(boolean enabled) {
        setFlag(SCREEN_MONITORING, enabled);
    }

    public static boolean isBootRestartEnabled() {
        return getFlag(BOOT_RESTART);
    }

    public static void toggleServiceRestartOnBoot(boolean enabled) {
        setFlag(BOOT_RESTART, enabled);
    }

    public static CameraApi getChosenCameraApi() {
        if (CameraApi.OLD_CAMERA.name().equals(prefs().getString(CAMERA_API))) {
            return CameraApi.OLD_CAMERA;
        }
        return CameraApi.NEW_CAMERA;
    }

    public static void setChosenCameraApi(CameraApi cameraApi) {
        prefs().putString(CAMERA_API, cameraApi.name());
    }

    public static boolean isFirstLaunch() {
        return !getFlag(FIRST_LAUNCH_HAPPENED);
    }

    public static void firstLaunchHappened() {
        setFlag(FIRST_LAUNCH_HAPPENED, true);
    }

    public static boolean isCameraFailed() {
        return getFlag(CAMERA_FAILED);
    }

    public static void toggleCameraFailStatus(boolean failed) {
        setFlag(CAMERA_FAILED, failed);
    }

    public static boolean isNewDataAvailable() {
        return getFlag(NEW_DATA);
    }

    public static void toggleNewDataIndicator(boolean available) {
        setFlag(NEW_DATA, available);
    }

    /**
     * The delay in milliseconds between the unlock and the photo.
     */
    public static int getPhotoCaptureDelay() {
        String delay = prefs().getString(PHOTO_CAPTURE_DELAY);
        return delay.isEmpty() ? 0 : Integer.parseInt(delay);
    }

    public static void setPhotoCaptureDelay(int delay) {
        prefs().putString(PHOTO_CAPTURE_DELAY, String.valueOf(delay));
    }

    private static boolean getFlag(String key) {
        return Boolean.parseBoolean(prefs().getString(key));
    }

    private static void setFlag(String key, boolean value) {
        prefs().putString(key, String.valueOf(value));
    }

    private static PrefsHelper prefs() {
        return PrefsHelper.getInstance(App.getInstance());
    }
}
