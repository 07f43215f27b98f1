package com.iqiyi.iflex.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.LoadedApk;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.iFlex;
import com.iqiyi.iflex.proxy.InstrumentationHolder;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

import dalvik.system.DexFile;

/**
 * The plugin framework's reach into the platform: the activity thread, merged resources and dex
 * path, binders in bundles, and what an intent or record says about a plugin activity.
 */
public class IflexUtils {

    private static final String TAG = "iFlex.Utils";

    /** Set in the process whose RemoteService has been started. */
    private static volatile boolean remoteServiceStarted = false;

    /** Set while a plugin activity is being launched, cleared when it is created. */
    private static volatile boolean launchingPluginActivity = false;

    public static ActivityThread currentActivityThread() {
        return ActivityThread.currentActivityThread();
    }

    /**
     * Resources over the host's APK and every plugin's (host first), put into the host's
     * ContextImpl and LoadedApk and handed to iFlex.setResources.
     */
    public static boolean addAssetPaths(Context context, ActivityThread activityThread, String[] apkPaths) {
        try {
            // The new AssetManager starts empty. It holds only apkPaths, so they must include the
            // host's APK.
            AssetManager assets = AssetManager.class.newInstance();
            for (String path : apkPaths) {
                ReflectUtils.invokeMethod(AssetManager.class, "addAssetPath", assets, new Class[]{String.class}, new Object[]{path});
            }
            Resources host = context.getResources();
            Resources merged = new Resources(assets, host.getDisplayMetrics(), host.getConfiguration());
            // mResources lives on the base context, so a ContextWrapper is unwrapped one level.
            Context base = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : context;
            ReflectUtils.writeField(base, base.getClass(), "mResources", merged);
            Object loadedApk = ReflectUtils.readField(base, base.getClass(), "mPackageInfo");
            // Written in both places so that contexts made later from the LoadedApk get the merged
            // resources too.
            ReflectUtils.writeField(loadedApk, LoadedApk.class, "mResources", merged);
            iFlex.setResources(merged);
            return true;
        } catch (Exception e) {
            // A failure after the first write leaves that write in place. false does not mean
            // nothing changed.
            Log.e(TAG, "addAssetPaths failed", e);
            return false;
        }
    }

    /**
     * A DexPathList element for the plugin's dex. The class is package-private; its constructor is
     * (DexFile, File) from API 26 and (File, boolean, File, DexFile) below.
     */
    public static Object makeDexElement(File apk, boolean isDirectory, DexFile dexFile) throws Exception {
        Class<?> elementClass = Class.forName("dalvik.system.DexPathList$Element");
        // API 26 changed the Element constructor. isDirectory is used only below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Constructor<?> constructor = elementClass.getDeclaredConstructor(DexFile.class, File.class);
            constructor.setAccessible(true);
            return constructor.newInstance(dexFile, apk);
        }
        Constructor<?> constructor = elementClass.getDeclaredConstructor(File.class, boolean.class, File.class, DexFile.class);
        constructor.setAccessible(true);
        // The apk is passed both as the path and as the zip.
        return constructor.newInstance(apk, isDirectory, apk, dexFile);
    }

    /** Appends the elements to the class loader's dex path list. */
    public static void expandDexPathList(ClassLoader classLoader, Object[] elements) throws Exception {
        Object pathList = ReflectUtils.readField(classLoader, classLoader.getClass(), "pathList");
        Object[] old = (Object[]) ReflectUtils.readField(pathList, pathList.getClass(), "dexElements");
        // A new array of the runtime's element type, e.g. 3 old and 1 new give 4, with the new one
        // last. The old array is left as it was.
        Object[] all = (Object[]) Array.newInstance(old.getClass().getComponentType(), old.length + elements.length);
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(elements, 0, all, old.length, elements.length);
        // Appended after the existing dex files, so for a class found in both, the earlier one
        // wins.
        ReflectUtils.writeField(pathList, pathList.getClass(), "dexElements", all);
    }

    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getBinder(key);
    }

    public static void putBinder(Bundle bundle, String key, IBinder binder) {
        if (bundle != null) {
            bundle.putBinder(key, binder);
        }
    }

    public static void setRemote(boolean remote) {
        remoteServiceStarted = remote;
    }

    public static boolean isRemoteServiceStarted() {
        return remoteServiceStarted;
    }

    /** A plugin service runs in this process unless it names a process of its own. */
    public static boolean isLocalService(ServiceInfo info) {
        // A process named after the package is the default one, so it counts as local. e.g.
        // ":remote" does not.
        return TextUtils.isEmpty(info.processName) || info.processName.equals(info.packageName);
    }

    /** The plugin activity class that a stub's intent carries (category ">class"), or null. */
    public static String getPluginActivityName(Intent intent) {
        if (intent != null && intent.getCategories() != null) {
            for (String category : intent.getCategories()) {
                // e.g. ">com.x.MainActivity" gives "com.x.MainActivity". With several such
                // categories, the one found depends on the set's order.
                if (category.startsWith(">")) {
                    return category.substring(1);
                }
            }
        }
        return null;
    }

    /** Loads the plugins in a process that starts on a plugin activity (the remote stub's). */
    public static void ensurePluginLoaded(boolean synchronous) {
        // Once loaded, nothing is initialized again.
        if (iFlex.hasLoaded()) {
            return;
        }
        iFlex.init(ActivityThread.currentApplication());
        if (synchronous) {
            iFlex.loadPlugin();
        } else {
            // Returns before loading ends. The outcome is only logged.
            iFlex.loadPlugin((success, desc) -> Log.d(TAG, "ensurePluginLoaded => " + success + " " + desc));
        }
    }

    public static void setLaunchingPluginActivity(boolean launching) {
        launchingPluginActivity = launching;
    }

    public static void onActivityCreate() {
        launchingPluginActivity = false;
    }

    /** Whether the class (the plugin's, else the host's) is an AppCompatActivity; false on error. */
    public static boolean isAppCompatActivity(String className) {
        try {
            PluginApk apk = InstrumentationHolder.getPluginForActivity(className);
            // A class no plugin owns is loaded with the host's loader.
            ClassLoader loader = apk != null ? apk.getClassLoader() : iFlex.getContext().getClassLoader();
            for (Class<?> c = loader.loadClass(className); c != null; c = c.getSuperclass()) {
                // Matches subclasses through the superclass walk, but only the support-library v7
                // class name.
                if ("android.support.v7.app.AppCompatActivity".equals(c.getName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "isAppCompatActivity: " + className + " => " + e);
        }
        return false;
    }

    public static Intent getRecordIntent(Object activityClientRecord) {
        // Reads the record's "intent" field by reflection.
        return (Intent) ReflectUtils.readField(activityClientRecord, activityClientRecord.getClass(), "intent");
    }

    /** Recreates the activity on the main thread. */
    public static boolean relaunchActivity(final Activity activity, Object activityThread, Object token) {
        // Inline on the main thread, posted from any other without waiting, so true only means the
        // recreate was run or scheduled.
        AsyncRunner.runOnUiThread(activity::recreate, false);
        return true;
    }
}
