package com.miterex.whotouchedmyphone.utils;

import com.miterex.whotouchedmyphone.App;
import com.miterex.whotouchedmyphone.PrefsHelper;

/**
 * The app password, kept through PrefsHelper. An empty value means no password is set.
 */
public class PasswordUtils {

    private static final String PASSWORD = "password";

    public static boolean isPasswordSet() {
        return !prefs().getString(PASSWORD).isEmpty();
    }

    public static void setPassword(String password) {
        prefs().putString(PASSWORD, password);
    }

    public static void removePassword() {
        prefs().putString(PASSWORD, "");
    }

    public static boolean checkPassword(String password) {
        return isPasswordSet() && prefs().getString(PASSWORD).equals(password);
    }

    private static PrefsHelper prefs() {
        return PrefsHelper.getInstance(App.getInstance());
    }
}
