package com.miterex.whotouchedmyphone.utils;

import android.os.Environment;

import com.miterex.whotouchedmyphone.App;

import java.io.File;

/**
 * Owns the pictures folder: the app's external files directory for pictures.
 */
public class DirUtils {

    private static final DirUtils instance = new DirUtils();

    private File extDir;

    public static DirUtils getInstance() {
        return instance;
    }

    /**
     * getExternalFilesDir creates the folder when it is missing.
     */
    public void init() {
        extDir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    public String getExtDir() {
        return extDir.getPath();
    }

    public void cleanExtDir() {
        File[] files = extDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
