package com.iqiyi.sdk.platform;

/**
 * Answer of the platform's permission check.
 */
public interface GamePlatformCheckPermissionListener {

    /**
     * Deny and allow are separate calls; neither carries any detail.
     */
    void onDeny();

    void onAllow();
}
