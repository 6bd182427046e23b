package com.miterex.whotouchedmyphone;

/**
 * Shadows android.Manifest inside this package, so MainActivity must write
 * android.Manifest.permission in full.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.miterex.whotouchedmyphone.permission.C2D_MESSAGE";
    }
}
