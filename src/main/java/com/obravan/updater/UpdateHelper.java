package com.obravan.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obravan.app.GameApplication;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.FileUtils;

import java.io.File;

/**
 * The game's hot-update resources: the folder filesDir/game_res (the scripts' search path) and its
 * version, kept in the game_info preferences.
 */
public class UpdateHelper {
    private static final String TAG = "ENJOY_GAME";
    private static final String RES_DIR = "game_res";
    private static final String KEY_RES_VERSION = "res_version";
    private static final String KEY_RES_RESET = "res_reset";

    private static SharedPreferences prefs() {
        return GameApplication.getInstance().getSharedPreferences("game_info", Context.MODE_PRIVATE);
    }

    private static File getGameResourceDir() {
        return new File(GameApplication.getInstance().getFilesDir(), RES_DIR);
    }

    /** The version of the downloaded resources, 0 when there are none. */
    public static int getGameResourceVersion() {
        return prefs().getInt(KEY_RES_VERSION, 0);
    }

    /**
     * Before the game starts: applies a reset asked for while the game ran, and drops resources
     * that are no newer than the game itself.
     */
    public static void validateGameResource() {
        int resVersion = getGameResourceVersion();
        // The reset flag wins whatever the version. Resources at or below the installed game
        // version are dropped, e.g. res 105 with game 105 is dropped, 106 kept; 0 means none.
        if (prefs().getBoolean(KEY_RES_RESET, false)
                || (resVersion > 0 && resVersion <= BaseUtils.getCurrentGameVersion(GameApplication.getInstance()))) {
            Log.w(TAG, "GameRes dropped => " + resVersion);
            cleanUpGameResource(true);
        }
    }

    /**
     * Drops the downloaded resources now (before the game starts), or, while the game runs, at
     * the next start.
     */
    public static void cleanUpGameResource(boolean beforeGameStart) {
        if (beforeGameStart) {
            FileUtils.deleteDir(getGameResourceDir());
            // commit() writes synchronously, so the cleared state is on disk before the game reads
            // the folder.
            prefs().edit().remove(KEY_RES_VERSION).remove(KEY_RES_RESET).commit();
        } else {
            // While the game runs only the flag is set. validateGameResource deletes the folder at
            // the next start.
            prefs().edit().putBoolean(KEY_RES_RESET, true).commit();
        }
    }

    /** Unzips the downloaded resource pack into the folder and records its version. */
    public static void updateGameResource(String zipFilePath, int resVersionCode, ProgressListener listener) {
        // On failure the version is not recorded and the zip is kept.
        if (!FileUtils.unzipFile(zipFilePath, getGameResourceDir().getAbsolutePath())) {
            Log.e(TAG, "GameRes merge failed => " + zipFilePath);
            if (listener != null) {
                listener.onMergeFailed();
            }
            return;
        }
        // The version is recorded only after a good unzip. The reset flag is cleared so an earlier
        // reset does not drop this pack.
        prefs().edit().putInt(KEY_RES_VERSION, resVersionCode).remove(KEY_RES_RESET).commit();
        FileUtils.deleteFile(zipFilePath);
        // Cleared only here; a failed merge returns before this line.
        UpdateAgent.isResourceUpdating = false;
        Log.i(TAG, "GameRes updated => " + resVersionCode);
        if (listener != null) {
            // null info, because a resource pack has no package to install.
            listener.onReadyToInstall(null);
        }
    }
}
