package com.miterex.whotouchedmyphone.utils;

import android.util.Log;

/**
 * Debug logging, writing to android.util.Log.
 */
public class LogUtils {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
