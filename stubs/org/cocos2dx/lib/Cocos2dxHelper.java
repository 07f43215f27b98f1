/* Stand-in for the Cocos2d-x engine's helper (the engine can't be had here): the sound calls log. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

    private static final String TAG = "Cocos2dxHelper";

    public static void stopBackgroundMusic() {
        Log.d(TAG, "stopBackgroundMusic");
    }

    public static void stopAllEffects() {
        Log.d(TAG, "stopAllEffects");
    }
}
