package com.miterex.whotouchedmyphone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton over a private SharedPreferences file named after the app_name string.
 */
public class PrefsHelper {
    public static String prefName;
    private static Context context;
    private static PrefsHelper instance;

    /**
     * Every call replaces the shared context and file name, even when the instance already exists.
     * The last caller's context serves all later reads and writes.
     */
    public static PrefsHelper getInstance(Context ctx) {
        context = ctx;
        prefName = ctx.getString(R.string.app_name);
        if (instance == null) {
            instance = new PrefsHelper();
        }
        return instance;
    }

    public String getString(String key) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            // A missing key yields "".
            return sharedPreferences.getString(key, "");
        }
        return "";
    }

    public void putString(String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
