package com.iqiyi.sdk.platform;

/**
 * Settings of the platform SDK.
 */
public class GamePlatformConstans {

    public enum Country {
        China, Taiwan
    }

    /**
     * Public and mutable: every reader sees whatever was set last.
     */
    public static Country defaultCountry = Country.China;

    /** true loads the plugin from the test folder and skips the plugin's checks. */
    public static boolean DEBUG = false;

    /** The loaded plugin's version; "" until one is known. */
    public static String SDKVERSION = "";
}
