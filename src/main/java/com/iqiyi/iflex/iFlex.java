/*
 * Loads plugin APKs into the host app's own process and routes framework calls to them. init
 * stores a base context and the activity thread, hooks instrumentation and its message handler,
 * and swaps the process-wide activity manager singleton for a proxy. Loading scans a plugin
 * directory, and optionally assets, then queues dex loading on AsyncRunner and drops plugins never
 * marked loaded. It then appends their dex elements to the host class loader unless
 * multiClassLoader is set, adds their APK paths to the host asset paths, installs providers,
 * starts each plugin Application and registers receivers. All state is static; init must run
 * before loadPlugin, and a load can succeed at most once.
 */
package com.iqiyi.iflex;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Singleton;
import android.webkit.WebView;

import com.iqiyi.iflex.util.AsyncRunner;
import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.util.PluginPaths;
import com.iqiyi.iflex.util.PluginRegistry;
import com.iqiyi.iflex.util.ProviderRegistry;
import com.iqiyi.iflex.util.ReflectUtils;
import com.iqiyi.iflex.proxy.ActivityManagerProxy;
import com.iqiyi.iflex.proxy.InstrumentationHolder;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class acts as one process-wide instance; the unchecked
 * suppression covers the casts of reflectively read Singleton fields in hookActivityManager.
 */
@SuppressWarnings("unchecked")
public class iFlex {

    private static final String TAG = "iFlex";
    /**
     * Holds the base context the Application wraps when an application context exists; a non-null
     * value makes any later init return at once.
     */
    private static Context context;
    /**
     * Captured in init and later passed both to the message handler hook and to asset path
     * merging.
     */
    private static ActivityThread activityThread;
    /**
     * Set only when hookActivityManager sees its proxy actually installed; otherwise it stays
     * null.
     */
    private static IActivityManager activityManager;
    private static ServiceManager2 serviceManager;
    /**
     * When true, scanPluginApk also extracts the plugins listed in assets/plugin.json.
     */
    private static boolean extractAssetPlugins;
    private static volatile boolean initialized = false;
    /**
     * WebView data directory suffix for a process whose name contains ":remote"; null falls back
     * to "remote".
     */
    private static String remoteWebviewDir = null;

    /**
     * Read only during loading on Android P and later, so it must be set before loadPlugin to take
     * effect.
     */
    public static void setRemoteWebviewDir(String remoteWebviewDir) {
        iFlex.remoteWebviewDir = remoteWebviewDir;
    }

    /**
     *初始化，添加钩子，主要使用 ActivityManagerProxy
     */
    public static void init(Context ctx) {
        Log.d(TAG, "init...");
        Log.d(TAG, "iFlex Version: 1.5.7 (157)");
        // A null argument or an already stored context ends init silently; the initialized check
        // below only logs.
        if (ctx == null || context != null) {
            return;
        }
        if (initialized) {
            Log.w(TAG, "init: has inited already.");
            return;
        }
        // The application context is cast to Application, and the stored value is the base context
        // that Application wraps.
        Context appContext = ctx.getApplicationContext();
        if (appContext == null) {
            context = ctx;
        } else {
            context = ((Application) appContext).getBaseContext();
        }
        // The activity thread is captured before the hooks because the message handler hook
        // receives it.
        activityThread = IflexUtils.currentActivityThread();
        serviceManager = new ServiceManager2();
        InstrumentationHolder.hookInstrumentation();
        InstrumentationHolder.ensureHookMessageHandler(activityThread);
        hookActivityManager();
        initialized = true;
    }

    public static Context getContext() {
        // Because this fallback assigns the field, a later init call returns at its first guard
        // and installs no hooks.
        if (context == null)
            context = ActivityThread.currentApplication();
        return context;
    }

    /**
     * With no listener the load runs on the calling thread and the result is returned directly.
     */
    public static boolean loadPlugin() {
        return startLoad(null);
    }

    /**
     * With a listener the load runs on a new thread and the outcome arrives through onFinish.
     */
    public static void loadPlugin(OnLoadFinishListener listener) {
        startLoad(listener);
    }

    public static void loadPlugin(Activity activity, OnLoadFinishListener listener) {
        // The activity's requested orientation is recorded before loading starts.
        orientation = activity.getRequestedOrientation();
        startLoad(listener);
    }

    /**
     * Package name to plugin APK file; created lazily in scanPluginApk and iterated to load each
     * plugin's dex.
     */
    static ConcurrentHashMap<String, File> pluginApkFiles;
    /**
     * Becomes true only at the end of a fully successful load; any early failure leaves it false,
     * so a later call may try again.
     */
    private static volatile boolean loaded = false;
    // Map <packageName , PluginApk>
    static final ConcurrentHashMap<String, PluginApk> loadedPlugins = new ConcurrentHashMap<>();
    private static File pluginApkDir;
    private static Resources resources;
    /**
     * False means every plugin dex is merged into the host class loader and dex loading is queued
     * as background tasks.
     */
    static boolean multiClassLoader = false;
    private static boolean useHostOrientation = false;
    /**
     * Stays -1 until an activity's requested orientation is recorded.
     */
    private static int orientation = -1;

    /**
     *get pluginApkDir
     */
    public static String getPluginApkDir() {
        // Null until set explicitly or until scanPluginApk picks the default directory.
        return pluginApkDir == null ? null : pluginApkDir.getAbsolutePath();
    }

    /**
     *set pluginApkDir
     */
    public static boolean setPluginApkDir(String pluginDir) {
        // An empty path is rejected and leaves any previous directory unchanged; otherwise returns
        // true when the directory exists or could be created.
        if (TextUtils.isEmpty(pluginDir)) {
            Log.e(TAG, "setPluginApkDir: pluginDir cannot be null.");
            return false;
        }
        pluginApkDir = new File(pluginDir);
        return pluginApkDir.exists() || pluginApkDir.mkdirs();
    }

    public static boolean hasLoaded() {
        return loaded;
    }

    public static PluginApk getLoadedPlugin(ComponentName component) {
        return getLoadedPlugin(component.getPackageName());
    }

    public static PluginApk getLoadedPlugin(String packageName) {
        return loadedPlugins.get(packageName);
    }

    public static Collection<PluginApk> getLoadedPlugins() {
        return loadedPlugins.values();
    }

    public static ServiceManager2 getServiceManager() {
        return serviceManager;
    }

    /**
     * Empty names return false without touching the service manager, which exists only after init.
     */
    public static boolean isPluginServiceRunning(String pkgName, String className) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
            return false;
        }
        return serviceManager.hasService(new ComponentName(pkgName, className));
    }

    /**
     * 判断是否支持多ClassLoader
     */
    public static boolean isMultiClassLoader() {
        return multiClassLoader;
    }

    public static void setMultiClassLoader(boolean multiClassLoader) {
        iFlex.multiClassLoader = multiClassLoader;
    }

    public static boolean isUseHostOrientation() {
        return useHostOrientation;
    }

    public static void setUseHostOrientation(boolean useHostOrientation) {
        iFlex.useHostOrientation = useHostOrientation;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientation(Activity activity) {
        orientation = activity.getRequestedOrientation();
    }

    public static String getPluginVersionName(String pkgName) {
        PluginApk plugin = loadedPlugins.get(pkgName);
        if (plugin == null) {
            return null;
        }
        return plugin.getVersionName();
    }

    /**
     * Returns -1 when the package is not among the loaded plugins.
     */
    public static int getPluginVersionCode(String pkgName) {
        PluginApk plugin = loadedPlugins.get(pkgName);
        if (plugin == null) {
            return -1;
        }
        return plugin.getVersionCode();
    }

    public static ClassLoader getPluginClassLoader(String pkgName) {
        PluginApk plugin = loadedPlugins.get(pkgName);
        if (plugin == null) {
            return null;
        }
        return plugin.getClassLoader();
    }

    /**
     * Takes effect only if set before loading, since scanPluginApk reads it.
     */
    public static void setAutoExtractPluginFromAssets(boolean autoExtractPluginFromAssets) {
        extractAssetPlugins = autoExtractPluginFromAssets;
    }

    /**
     * Early failures call the listener directly on the caller's thread, whereas later results are
     * posted to the UI thread; with a listener, true only means the worker thread was started.
     */
    private static boolean startLoad(final OnLoadFinishListener listener) {
        if (context == null) {
            if (listener != null) {
                listener.onFinish(false, "Context is null, call iFlex.init() firstly.");
            }
            return false;
        }
        if (loaded) {
            if (listener != null) {
                listener.onFinish(false, "Has loaded already");
            }
            return false;
        }
        if (listener == null) {
            return loadPluginInternal(null);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadPluginInternal(listener);
                }
            }).start();
            return true;
        }
    }

    private static boolean loadPluginInternal(final OnLoadFinishListener listener) {
        Log.d(TAG, "LoadPluginInternal...");
        // Scanning fills the plugin file map that the loop below walks.
        scanPluginApk();
        if (pluginApkFiles == null || pluginApkFiles.size() <= 0) {
            if (listener != null) {
                notifyListener(listener, false, "No valid plugin apk available!");
            }
            return false;
        }
        // Android P does not let several processes share a WebView data directory, and the suffix
        // must be set before any WebView is created in the process, so it precedes the WebView
        // construction below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            int pid = Process.myPid();
            Log.d(TAG, "loadPluginInternal: pid = " + pid);
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
            String currentProcName = null;
            for (ActivityManager.RunningAppProcessInfo process : processInfoList) {
                if (process.pid == pid) {
                    currentProcName = process.processName;
                    break;
                }
            }
            Log.d(TAG, "loadPluginInternal: processName = " + currentProcName);
            if (currentProcName != null && currentProcName.contains(":remote")) {
                Log.d(TAG, "loadPluginInternal: I will reset WebView path remoteWebviewDir = " + remoteWebviewDir);
                if (remoteWebviewDir != null) {
                    WebView.setDataDirectorySuffix(remoteWebviewDir);
                } else {
                    WebView.setDataDirectorySuffix("remote");
                }
            }
            // A throwaway WebView is built on the UI thread before plugin resources are merged.
            AsyncRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WebView(context);
                }
            }, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AsyncRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new WebView(context);
                }
            }, false);
        }

        // Each scanned package gets its dex queued and is marked loaded; packages missing from
        // loadedPlugins are skipped inside loadPluginDex.
        Iterator<String> iterator = pluginApkFiles.keySet().iterator();
        while (iterator.hasNext()) {
            String pkgName = iterator.next();
            loadPluginDex(pkgName, pluginApkFiles.get(pkgName).getAbsolutePath());
        }
        // 删除无效的PluginApk dex
        if (!filterLoadablePlugins()) {
            if (listener != null) {
                notifyListener(listener, false, "No plugin dex to load!");
            }
            return false;
        }

        // Waiting here is required because the dex files are set by the queued tasks; merging
        // earlier could read a null DexFile.
        AsyncRunner.awaitTasks();
        // 融合所有的插件dex到宿主ClassLoader中
        if (!multiClassLoader) {
            boolean mergeDex = mergeDex(context.getClassLoader(), loadedPlugins.values());
            if (!mergeDex) {
                if (listener != null) {
                    notifyListener(listener, false, "Merge Dex into host failed!");
                }
                return false;
            }
        }
        AsyncRunner.clearTasks();

        // 融合所有的资源
        boolean mergeResources = mergeResources(loadedPlugins.values());
        if (!mergeResources) {
            if (listener != null) {
                notifyListener(listener, false, "Merge Resources into host failed!");
            }
            return false;
        }
        // 融合ContentProvider
        try {
            ProviderRegistry.installProviders();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 再次实例化Application
        for (PluginApk plugin : loadedPlugins.values()) {
            plugin.startApplication();
        }

        try {
            // Receiver registration errors are logged and loading still reports success.
            PluginRegistry.registerReceivers(context);
        } catch (Exception e) {
            Log.e(TAG, "loadPluginInternal: registerReceiver error!", e);
        }

        AsyncRunner.clearTasks();
        loaded = true;
        if (listener != null) {
            notifyListener(listener, true, "success");
        }
        return true;
    }

    /**
     * Removing entries while iterating is allowed because ConcurrentHashMap iterators are weakly
     * consistent. Example: three entries with one not marked loaded leave two and return true;
     * none left returns false.
     */
    private static boolean filterLoadablePlugins() {
        if (loadedPlugins == null || loadedPlugins.size() <= 0) {
            return false;
        }
        Iterator<String> iterator = loadedPlugins.keySet().iterator();
        while (iterator.hasNext()) {
            String pkgName = iterator.next();
            PluginApk plugin = loadedPlugins.get(pkgName);
            if (plugin == null || !plugin.isLoaded()) {
                loadedPlugins.remove(pkgName);
            }
        }
        return loadedPlugins.size() > 0;
    }

    /**
     * The host APK path goes first, followed by each plugin APK. Example: two plugins give a
     * three-element array, host at index 0.
     */
    private static boolean mergeResources(Collection<PluginApk> plugins) {
        Log.d(TAG, "mergeResource...");
        if (plugins == null || plugins.size() <= 0) {
            return false;
        }
        int length = plugins.size();

        String[] apkPaths = new String[length + 1];
        apkPaths[0] = context.getPackageResourcePath();
        Iterator<PluginApk> iterator = plugins.iterator();
        int i = 1;
        while (iterator.hasNext()) {
            PluginApk plugin = iterator.next();
            apkPaths[i++] = plugin.getApkPath();
        }

        return IflexUtils.addAssetPaths(context, activityThread, apkPaths);
    }

    /**
     * Results are posted to the UI thread, so onFinish runs there even when loading ran on a
     * worker thread.
     */
    private static void notifyListener(final OnLoadFinishListener listener, final boolean success, final String desc) {
        if (listener == null) {
            return;
        }
        AsyncRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(success, desc);
            }
        }, false);
    }

    private static void scanPluginApk() {
        Log.d(TAG, "scanPluginApk...");
        // An unset or missing directory falls back to the default; if that one is also unusable,
        // scanning returns early and pluginApkFiles may stay null, which loadPluginInternal
        // reports as no valid plugin.
        if (pluginApkDir == null || !pluginApkDir.exists()) {
            pluginApkDir = PluginPaths.getDefaultPluginApkDir();
        }
        if (!pluginApkDir.exists() || !pluginApkDir.isDirectory()) {
            Log.e(TAG, "scanPluginApk: pluginApkdir error");
            return;
        }

        if (pluginApkFiles == null) {
            pluginApkFiles = new ConcurrentHashMap<>();
        }
        // Only names accepted by ApkFilenameFilter are passed to ApkParser.
        File[] files = pluginApkDir.listFiles(new ApkFilenameFilter());
        ApkParser.parseApkFiles(files);
        if (extractAssetPlugins) {
            // Asset plugins are parsed in a second pass, after the directory scan.
            files = loadAssetPluginApks();
            ApkParser.parseApkFiles(files);
        }
    }

    private static ConcurrentHashMap<String, File> assetPluginFiles;

    /**
     * Reads the "plugins" array from assets/plugin.json and, for each entry with a non-empty "pkg"
     * not already known, extracts the asset named after the package plus ".apk" into pluginApkDir.
     * Example: pkg "a.b" extracts asset "a.b.apk" to pluginApkDir/a.b.apk. Returns null when the
     * JSON cannot be read or nothing was extracted.
     */
    private static File[] loadAssetPluginApks() {
        Log.d(TAG, "loadAssetsPluginApks...");
        if (pluginApkDir == null || !pluginApkDir.exists()) {
            pluginApkDir = PluginPaths.getAssetsPluginApkDir();
        }
        if (pluginApkDir == null) {
            throw new IllegalStateException("assets plugin apk dir is null");
        }

        // The map is cleared on each call, so it only describes the current extraction.
        if (assetPluginFiles == null) {
            assetPluginFiles = new ConcurrentHashMap<>();
        } else {
            assetPluginFiles.clear();
        }

        InputStream in = null;
        String jsonString = null;
        try {
            in = getContext().getAssets()
                    .open("plugin.json");
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            jsonString = new String(buffer, 0, length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONArray array = json.getJSONArray("plugins");
            for (int i = 0, size =  array.length(); i < size; i++) {
                JSONObject object = array.getJSONObject(i);
                if (!object.has("pkg")) {
                    continue;
                }
                String pkgName = object.getString("pkg");
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }

                // Packages already found on disk or earlier in this list are not extracted again.
                if (!pluginApkFiles.containsKey(pkgName) && !assetPluginFiles.containsKey(pkgName)) {
                    String apkName = pkgName + ".apk";
                    File apkFile = new File(pluginApkDir, apkName);
                    if (PluginPaths.extractAsset(apkName, apkFile)) {
                        assetPluginFiles.put(pkgName, apkFile);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File[] values = null;
        // Converts the map values into an array for ApkParser; it stays null when nothing was
        // extracted.
        if (assetPluginFiles.size() > 0) {
            int ind = 0;
            values = new File[assetPluginFiles.size()];
            Iterator<String> iterator = assetPluginFiles.keySet().iterator();
            while (iterator.hasNext()) {
                values[ind++] = assetPluginFiles.get(iterator.next());
            }
        }
        return values;
    }

    private static boolean isDexStale(String pkgName) {
        return false;
    }

    private static void clearOptimizedDex(String pkgName) {

    }

    /**
     * Handles only packages already present in loadedPlugins and not yet marked loaded. The plugin
     * is marked loaded right away, before its queued dex task finishes, which is why
     * loadPluginInternal awaits the tasks before merging.
     */
    private static void loadPluginDex(String pkgName, final String pluginPath) {
        Log.d(TAG, "loadPluginDex: packageName=" + pkgName + ", apkPath=" + pluginPath);
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(pluginPath)) {
            return;
        }
        if (loadedPlugins == null) {
            throw new IllegalStateException("sLoadedPluginApks is null");
        }
        PluginApk apk = loadedPlugins.get(pkgName);
        if (apk == null) {
            Log.e(TAG, "loadPluginDex: apk {" + pluginPath + "} has not been checked!");
            return;
        }
        if (apk.isLoaded()) {
            Log.e(TAG, "loadPluginDex: apk {" + pluginPath + "} has been loaded before!");
            return;
        }

        final PluginApk plugin = apk;
        PluginPaths.ensureDir(plugin.getPluginDir());
        if (!multiClassLoader) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d(TAG, "run: DexFile.loadDex: " + plugin.getApkPath());
                        // Loads the dex from the APK path and writes the optimized output to the
                        // plugin's odex path; an IOException is rethrown unchecked.
                        plugin.setDexFile(DexFile.loadDex(plugin.getApkPath(), plugin.getOdexFile().getPath(), 0));
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            };

            AsyncRunner.execute(task);
        }

        plugin.setLoaded(true);
    }

    /**
     * Builds parallel arrays in which index i holds the same plugin's APK path and DexFile.
     */
    private static boolean mergeDex(ClassLoader classLoader, Collection<PluginApk> plugins) {
        if (classLoader == null || plugins == null) {
            return false;
        }
        int size = plugins.size();
        if (size <= 0) {
            return false;
        }

        String[] apkPaths = new String[size];
        DexFile[] dexFiles = new DexFile[size];
        int i = 0;
        for (PluginApk plugin : plugins) {
            apkPaths[i] = plugin.getApkPath();
            dexFiles[i++] = plugin.getDexFile();
            if (isDexStale(plugin.getPackageName())) {
                if (plugin.getOdexFile().exists()) {
                    plugin.getOdexFile().delete();
                }
                clearOptimizedDex(plugin.getPackageName());
            }
        }

        Log.d(TAG, "mergeDex: expandDexPathList....");

        return mergeDexElements(classLoader, apkPaths, dexFiles);
    }

    /**
     * One dex element is made per plugin and all are appended to the host class loader's path
     * list; any exception is logged and reported as false.
     */
    private static boolean mergeDexElements(ClassLoader classLoader, String[] apkPaths, DexFile[] dexFiles) {
        try {
            int len = apkPaths.length;
            Object[] elements = new Object[len];
            for (int i = 0; i < len; i++) {
                elements[i] = IflexUtils.makeDexElement(new File(apkPaths[i]), false, dexFiles[i]);
            }
            IflexUtils.expandDexPathList(classLoader, elements);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called once per load attempt with the result and a short description.
     */
    public interface OnLoadFinishListener {
        void onFinish(boolean success, String desc);
    }

    public static ActivityThread getActivityThread() {
        return activityThread;
    }

    public static IActivityManager getActivityManager() {
        return activityManager;
    }

    /**
     * From Android O the singleton is read from ActivityManager, earlier from
     * ActivityManagerNative. The concrete singleton is an anonymous subclass, so mInstance is
     * written on its superclass, where the field is declared.
     */
    private static void hookActivityManager() {
        try {
            Singleton<IActivityManager> singleton;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                singleton = (Singleton<IActivityManager>) ReflectUtils.readField(null, ActivityManager.class, "IActivityManagerSingleton");
            } else {
                singleton = (Singleton<IActivityManager>) ReflectUtils.readField(null, ActivityManagerNative.class, "gDefault");
            }
            // Calling get first makes sure the real instance exists before it is wrapped and
            // replaced.
            IActivityManager iActivityManager = singleton.get();
            IActivityManager proxy = ActivityManagerProxy.createProxy(iActivityManager);
            ReflectUtils.writeField(singleton, singleton.getClass().getSuperclass(), "mInstance", proxy);
            // The proxy is stored only if the reflective write actually took effect.
            if (singleton.get() == proxy) {
                activityManager = proxy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first plugin match in map iteration order, or null when no plugin resolves the
     * intent.
     */
    public static ResolveInfo resolveService(Intent intent, int flags) {
        if (loadedPlugins == null) {
            return null;
        }
        Iterator<PluginApk> iterator = loadedPlugins.values().iterator();
        while (iterator.hasNext()) {
            PluginApk apk = iterator.next();
            ResolveInfo serviceInfo = apk.resolveService(intent, flags);
            if (serviceInfo != null) {
                return serviceInfo;
            }
        }
        return null;
    }

    public static Resources getResources() {
        return resources;
    }

    /**
     * The first non-null value wins; later calls are ignored.
     */
    public static void setResources(Resources res) {
        if (resources == null && res != null) {
            iFlex.resources = res;
        }
    }

    /**
     * Accepts names ending with PluginApk's APK suffix and logs every candidate name.
     */
    static class ApkFilenameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            Log.d(TAG, "scanPluginApk scan: name=" + name);
            if (!TextUtils.isEmpty(name) && name.endsWith(PluginPaths.APK_SUFFIX)) {
                Log.d(TAG, "scanPluginApk scan: accepted!");
                return true;
            }
            return false;
        }
    }
}
