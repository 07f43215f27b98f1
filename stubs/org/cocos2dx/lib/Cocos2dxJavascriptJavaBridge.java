/* Stand-in for the Cocos Creator JS bridge (the engine can't be had here): it logs each script that would reach the game. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, "evalString " + value);
        return 0;
    }
}
