package com.miterex.whotouchedmyphone.utils;

import android.util.Log;

/**
 * Debug logging helpers, all writing to android.util.Log.
 */
public class LogUtils {

    public static void m3d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
