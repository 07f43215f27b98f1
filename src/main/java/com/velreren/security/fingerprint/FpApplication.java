package com.velreren.security.fingerprint;

import android.content.Context;

/**
 * The application context of the fingerprint library.
 */
public class FpApplication {

    /**
     * Public and static, so it stays null until something assigns it.
     */
    public static Context sApplication;
}
