package com.iqiyi.iflex.util;

import android.content.Context;

import com.iqiyi.iflex.iFlex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Where plugins live: the folders of the plugin APKs and each plugin's own folder.
 */
public class PluginPaths {

    public static final String APK_SUFFIX = ".apk";

    /** The name of a plugin's optimized dex, in its folder. */
    public static String odexFileName = "plugin.odex";

    /**
     * getDir creates the folder when absent, in the app's private data, and every caller goes
     * through it, so each folder exists once asked for.
     */
    private static File dir(String name) {
        return iFlex.getContext().getDir(name, Context.MODE_PRIVATE);
    }

    public static File getDefaultPluginApkDir() {
        return dir("iflex_plugins");
    }

    public static File getAssetsPluginApkDir() {
        return dir("iflex_asset_plugins");
    }

    public static File pluginDirFor(String packageName) {
        return new File(dir("iflex_plugin_data"), packageName);
    }

    /**
     * A null dir (a path with no parent) is ignored; the mkdirs result is not checked, so a
     * failure shows at the later write.
     */
    public static void ensureDir(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** The class name in full: ".X" is the package's. */
    public static String targetActivityName(String packageName, String className) {
        // Example: package com.a with ".Main" gives com.a.Main; "com.b.Main" is returned as is.
        return className.startsWith(".") ? packageName + className : className;
    }

    /** Copies the asset to the file; false on failure. */
    public static boolean extractAsset(String assetName, File target) {
        ensureDir(target.getParentFile());
        try (InputStream in = iFlex.getContext().getAssets().open(assetName);
             FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            // A failed copy may leave a partial file, so it is removed; if the asset never opened,
            // target may not exist and delete returns false.
            target.delete();
            return false;
        }
    }
}
