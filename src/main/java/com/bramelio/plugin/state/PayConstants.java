package com.bramelio.plugin.state;

/**
 * The payment plugin's settings.
 */
public final class PayConstants {

    /** The payment server; the real address is not in the tree. */
    public static String serverUrl = "https://pay.bramelio.example/api";
}
