/*
 * Wraps one plugin APK. The constructor parses the APK and rejects a package name that is already
 * registered. It rewrites activity and application info to use host paths and target activity
 * names, then builds the plugin's class loader and Context. Later, resolveActivity and
 * resolveService match intents against the parsed components. startApplication creates the plugin
 * Application through AsyncRunner, and getLoadedApk lazily gets a LoadedApk whose class loader is
 * replaced. iFlex.multiClassLoader decides whether the plugin gets its own PluginClassLoader,
 * native library dir and context overrides, or shares the host class loader.
 */
package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.app.LoadedApk;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.res.CompatibilityInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.iflex.util.AsyncRunner;
import com.iqiyi.iflex.util.PackageParserUtils;
import com.iqiyi.iflex.util.PluginPaths;
import com.iqiyi.iflex.util.ReflectUtils;
import com.iqiyi.iflex.proxy.InstrumentationHolder;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginApk {

    /**
     * Turns false only when another APK with the same package name is already registered. The
     * constructor then returns early, leaving the class loader, context and paths null, so callers
     * must check this first.
     */
    public boolean valid = true;

    private  PackageParser.Package aPackage;
    private  ClassLoader classLoader;
    private  Context pluginContext;
    private  File pluginDir;

    private DexFile dexFile;
    private File odexFile;
    private boolean loaded;
    /**
     * Cache of View constructors by name. The constructor seeds it with the package name mapped to
     * null.
     */
    private HashMap<String, Constructor<? extends View>> viewConstructors = new HashMap<String, Constructor<? extends View>>();
    private String apkPath;
    /**
     * The plugin's declared Application class is kept here because the constructor clears it from
     * applicationInfo.
     */
    private String appClassName;
    private Application application;
    private LoadedApk loadedApk;
    private String versionName;
    private int versionCode;
    private Context hostContext;

    public PluginApk(Context hostContext, String apkPath) {
        Log.d("iFlex.PluginApk", "PluginApk: init: " + apkPath);
        // This only logs and does not return, so parsing still runs with these arguments.
        if (hostContext == null || TextUtils.isEmpty(apkPath)) {
            Log.e("iFlex.PluginApk", "PluginApk: init: hostCtx or apkPath null");
        }

        aPackage = PackageParserUtils.parsePackage(hostContext, new File(apkPath), 4);
        // With duplicate package names the APK registered first wins, and this one is marked
        // invalid.
        if (iFlex.pluginApkFiles != null && iFlex.pluginApkFiles.containsKey(aPackage.packageName)) {
            Log.e("iFlex.PluginApk", "PluginApk: has parsed a apk with packageName {" + aPackage.packageName + "} already, drop: " + apkPath);
            valid = false;
            return;
        }

        this.hostContext = hostContext;
        this.apkPath = apkPath;

        // metaData
        aPackage.applicationInfo.metaData = aPackage.mAppMetaData;
        // The plugin's sourceDir points at the host APK, and publicSourceDir is copied from it
        // below.
        aPackage.applicationInfo.sourceDir = iFlex.getContext().getApplicationInfo().sourceDir;
        if (iFlex.multiClassLoader) {
            // The host native library dir is used only in multi-class-loader mode, and the same
            // value is passed to the class loader.
            aPackage.applicationInfo.nativeLibraryDir = iFlex.getContext().getApplicationInfo().nativeLibraryDir;
        }

        aPackage.applicationInfo.publicSourceDir = aPackage.applicationInfo.sourceDir;
        if (aPackage.activities.size() > 0) {
            HashMap<String, ActivityInfo> actMap = new HashMap<String, ActivityInfo>();

            for (int i = 0; i < aPackage.activities.size(); i++) {
                ActivityInfo ai = aPackage.activities.get(i).info;
                // Each activity's applicationInfo reports the host package name, while
                // targetActivity gets a per-plugin name built by PluginPaths.
                ai.applicationInfo.packageName = iFlex.getContext().getPackageName();

                String className = aPackage.activities.get(i).info.name;
                if (!TextUtils.isEmpty(className)) {
                    ai.targetActivity = PluginPaths.targetActivityName(ai.packageName, className);
                }
                // Entries are keyed by targetActivity. When the class name is empty, the key is
                // whatever value the parser left there.
                actMap.put(ai.targetActivity, ai);
            }

            InstrumentationHolder.addLoadedActivities(actMap);
        }

        // class loader
        pluginDir = PluginPaths.pluginDirFor(aPackage.packageName);
        // The parent is the host loader's parent. A PluginClassLoader therefore checks that parent
        // first, then the plugin dex, and falls back to the host loader last. pluginDir must be
        // set before this call, because it serves as the optimized-dex directory.
        classLoader = createClassLoader(apkPath, iFlex.multiClassLoader ? aPackage.applicationInfo.nativeLibraryDir : null, iFlex.getContext().getClassLoader().getParent());
        // context
        pluginContext = new PluginContext(iFlex.getContext(), this);

        appClassName = aPackage.applicationInfo.className;
        // After this, appClassName is the only place the Application class name is kept, and
        // newApplication reads it from there.
        aPackage.applicationInfo.className = null;
        viewConstructors.put(aPackage.packageName, null);

        versionCode = aPackage.mVersionCode;
        versionName = aPackage.mVersionName;
    }

    /**
     * In multi-class-loader mode this creates pluginDir and builds a PluginClassLoader over the
     * APK. Otherwise it returns the host's own class loader and ignores the arguments.
     */
    private ClassLoader createClassLoader(String apk, String nativeLibriry, ClassLoader parent) {
        ClassLoader classLoader;
        if (iFlex.multiClassLoader) {
            PluginPaths.ensureDir(pluginDir);
            classLoader = new PluginClassLoader(apk, pluginDir.getAbsolutePath(), nativeLibriry, parent, iFlex.getContext().getClassLoader(), this);
        } else {
            classLoader = iFlex.getContext().getClassLoader();
        }
        return classLoader;
    }

    /**
     * Returns the first match, or null when nothing matches. The resolved type and flags are
     * computed, but selectFirst ignores them.
     */
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        List<ResolveInfo> resolveInfos = queryActivities(intent, flags);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            return selectFirst(intent, intent.resolveTypeIfNeeded(hostContext.getContentResolver()), flags, resolveInfos);
        }
        return null;
    }

    /**
     * An explicit intent matches by component through matchesComponent, and an explicit intent
     * that names no plugin component yields an empty list. With no component, each activity's
     * filters are tried, and the activity is added once, on the first filter whose match result is
     * not negative. Flags are unused.
     */
    private List<ResolveInfo> queryActivities(Intent intent, int flags) {
        ComponentName componentName = intent.getComponent();
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        ContentResolver contentResolver = hostContext.getContentResolver();
        for (PackageParser.Activity activity : aPackage.activities) {
            if (matchesComponent(activity, componentName)) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.activityInfo = activity.info;
                results.add(resolveInfo);
            } else if (componentName == null) {
                // 隐式意图
                for (PackageParser.ActivityIntentInfo activityIntentInfo : activity.intents) {
                    int match = activityIntentInfo.match(contentResolver, intent, true, "iFlex.PluginApk");
                    if (match >= 0) {
                        ResolveInfo resolveInfo = new ResolveInfo();
                        resolveInfo.activityInfo = activity.info;
                        results.add(resolveInfo);
                        break;
                    }
                }
            }

        }
        return results;
    }

    public String getPackageName() {
        return aPackage.packageName;
    }

    public String getApkPath() {
        return apkPath;
    }

    public HashMap<String, Constructor<? extends View>> getViewConstructors() {
        return viewConstructors;
    }

    public void setViewConstructors(HashMap<String, Constructor<? extends View>> viewConstructors) {
        this.viewConstructors = viewConstructors;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public PackageParser.Package getPackage() {
        return aPackage;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public void setDexFile(DexFile dexFile) {
        this.dexFile = dexFile;
    }

    public DexFile getDexFile() {
        return dexFile;
    }

    public File getOdexFile() {
        if (odexFile == null) {
            odexFile = new File(pluginDir, PluginPaths.odexFileName);
        }
        return odexFile;
    }

    public File getPluginDir() {
        return pluginDir;
    }

    public Context getPluginContext() {
        return pluginContext;
    }

    public ResolveInfo resolveService(Intent intent, int flags) {
        List<ResolveInfo> resolveInfos = queryServices(intent, flags);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            return selectFirst(intent, intent.resolveTypeIfNeeded(hostContext.getContentResolver()), flags, resolveInfos);
        }
        return null;
    }

    /**
     * Always returns index 0. Both callers check that the list is not empty first.
     */
    private static ResolveInfo selectFirst(Intent intent, String resolvedType, int flags,
                                    List<ResolveInfo> resolveInfos) {
        return resolveInfos.get(0);
    }

    /**
     * Uses the same matching rules as queryActivities, applied to the plugin's services.
     */
    private List<ResolveInfo> queryServices(Intent intent, int flags) {
        ComponentName componentName = intent.getComponent();
        List<ResolveInfo> results = new ArrayList<ResolveInfo>();
        ContentResolver contentResolver = hostContext.getContentResolver();
        for (PackageParser.Service service : aPackage.services) {
            if (matchesComponent(service, componentName)) {
                ResolveInfo resolveInfo = new ResolveInfo();
                resolveInfo.serviceInfo = service.info;
                results.add(resolveInfo);
            } else if(componentName == null){
                // 隐式意图
                for (PackageParser.ServiceIntentInfo serviceIntentInfo : service.intents) {
                    int match = serviceIntentInfo.match(contentResolver, intent, true, "iFlex.PluginApk");
                    if (match >= 0) {
                        ResolveInfo resolveInfo = new ResolveInfo();
                        resolveInfo.serviceInfo = service.info;
                        results.add(resolveInfo);
                        break;
                    }
                }
            }
        }
        return results;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns at once if the Application already exists. Otherwise creation runs through
     * AsyncRunner, so getApplication can return null until that Runnable has run.
     */
    public void startApplication() {
        if (application != null) {
            return;
        }
        AsyncRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                application = newApplication(false, InstrumentationHolder.getBaseInstrumentation());
            }
        }, false);
    }

    /**
     * Loads the Application with the plugin class loader and context. It falls back to
     * android.app.Application when auto is set or no class was declared. Exceptions are printed
     * and swallowed, so the result is null if creation failed, or a non-null app if only onCreate
     * threw.
     */
    private Application newApplication(boolean auto, Instrumentation instrumentation) {
        if (application != null) {
            return application;
        }
        Application app = null;
        String appClassName2 = appClassName;
        if (auto || appClassName == null) {
            appClassName2 = "android.app.Application";
        }
        try {
            app = instrumentation.newApplication(classLoader, appClassName2, pluginContext);
            instrumentation.callApplicationOnCreate(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * The identity check covers both names being null. Otherwise class names must be equal, and
     * the package must be either the plugin's or the host's. For example, an intent naming
     * hostPkg/com.p.A still matches a plugin component com.p/com.p.A.
     */
    private boolean matchesComponent(PackageParser.Component<?> component, ComponentName other) {
        ComponentName componentName = component.getComponentName();
        if (componentName == other) {
            return true;
        } else if (componentName != null && other != null
                && componentName.getClassName()
                .equals(other.getClassName())) {
            return componentName.getPackageName().equals(other.getPackageName())
                    || iFlex.getContext().getPackageName().equals(other.getPackageName());
        }
        return false;
    }

    /**
     * Gets the ActivityThread's LoadedApk for the rewritten applicationInfo, then overwrites its
     * private mClassLoader by reflection so classes load through the plugin loader. The result is
     * cached after the first call.
     */
    public LoadedApk getLoadedApk() {
        if (loadedApk == null) {
            loadedApk = ActivityThread.currentActivityThread()
                    .getPackageInfoNoCheck(aPackage.applicationInfo, CompatibilityInfo.DEFAULT_COMPATIBILITY_INFO);
            ReflectUtils.setField(LoadedApk.class, loadedApk, "mClassLoader", classLoader);
        }
        return loadedApk;
    }

    String getVersionName() {
        return versionName;
    }

    int getVersionCode() {
        return versionCode;
    }

    /**
     * Loads classes from the plugin APK and falls back to the host loader for names the plugin
     * does not contain. owner maps the loader back to its PluginApk.
     */
    public static class PluginClassLoader extends DexClassLoader {

        ClassLoader hostLoader;
        PluginApk owner;

        public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent, ClassLoader hostLoader, PluginApk owner) {
            super(dexPath, optimizedDirectory, librarySearchPath, parent);

            this.hostLoader = hostLoader;
            this.owner = owner;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            Class aClass;
            try {
                aClass = super.findClass(name);
            } catch (ClassNotFoundException e) {
                return hostLoader.loadClass(name);
            }
            return aClass;
        }

        public PluginApk getOwner() {
            return owner;
        }
    }

    /**
     * Context given to plugin code; it always reports the plugin class loader. In
     * multi-class-loader mode it also returns iFlex resources, itself as the application context,
     * and its own LayoutInflater.
     */
    private static final class PluginContext extends ContextWrapper {

        private PluginApk owner;

        private LayoutInflater layoutInflater;
        public PluginContext(Context host, PluginApk plugin) {
            super(host);
            this.owner = plugin;
        }

        @Override
        public Context getApplicationContext() {
            if (iFlex.multiClassLoader) {
                // The owner's plugin context is this same instance, so the plugin sees itself as
                // its application context.
                return owner.getPluginContext();
            }
            return super.getApplicationContext();
        }

        @Override
        public Resources getResources() {
            if (iFlex.multiClassLoader) {
                return iFlex.getResources();
            }
            return super.getResources();
        }

        @Override
        public Object getSystemService(String name) {
            if (iFlex.multiClassLoader && Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
                if (layoutInflater == null) {
                    // clone in plugin context
                    layoutInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
                }
                return layoutInflater;
            }
            return super.getSystemService(name);
        }

        @Override
        public ClassLoader getClassLoader() {
            return owner.getClassLoader();
        }
    }
}
