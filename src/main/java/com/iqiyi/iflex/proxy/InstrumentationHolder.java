/*
 * Lets activities from loaded plugin APKs run inside the host by swapping the ActivityThread's
 * Instrumentation for this wrapper, which sends each start through a stub activity declared by the
 * host. On a start, wrapIntent finds the plugin ActivityInfo, adds the real class as a category
 * prefixed with ">", and points the component at a stub chosen by launch mode, task affinity and
 * theme. newActivity builds the real plugin class, callActivityOnCreate fits the plugin's
 * application, context, resources and window attributes, and callActivityOnDestroy frees the stub
 * slot when a finishing activity goes away. Stub usage is tracked in static tables shared by all
 * calls, with two task-affinity groups. hookInstrumentation must run first.
 */
package com.iqiyi.iflex.proxy;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.util.ReflectUtils;
import com.iqiyi.iflex.iFlex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only hookInstrumentation constructs this class, and only while instance is null, so one wrapper
 * exists per process. Every override adjusts the intent or activity and then delegates to
 * baseInstrumentation.
 */
public class InstrumentationHolder extends Instrumentation {
    private static final String TAG = "iFlex.IntrmntWrpr";

    /**
     * Prefixes that dispatchStubActivity completes with a group number and a "$" suffix, for
     * example "com.iqiyi.iflex.core.StandardTA1$2".
     */
    private static final String STANDARD_STUB_NAME = "com.iqiyi.iflex.core.Standard";
    private static final String TASK_AFFINITY_STUB_NAME = "com.iqiyi.iflex.core.StandardTA";
    /**
     * Used whole, with no suffix, for every plugin class whose name contains "RemoteActivity",
     * whatever its launch mode or theme.
     */
    private static final String REMOTE_STUB_NAME = "com.iqiyi.iflex.core.StandardRemote$0";

    /**
     * Set only in newActivity, and only on P and later. It is read back from activity.getIntent()
     * in callActivityOnCreate and callActivityOnDestroy. Only activities carrying it get the
     * plugin's window attributes and have their stub slot recycled.
     */
    private static final String INTENT_KEY_REGISTER_IN_PLUGIN_ONLY = "iflex_intent_key_register_in_plugin_only";

    /**
     * Compared against Handler.mCallback by ensureHookMessageHandler and rebuilt whenever
     * something else has replaced it.
     */
    private static MessageHandler messageHandler = null;

    private static InstrumentationHolder instance = null;
    /**
     * The Instrumentation that was in ActivityThread when the hook was installed. Every override
     * ends by delegating to it.
     */
    private static Instrumentation baseInstrumentation;

    /**
     * Writes both statics. A second construction would overwrite the saved base, which is why
     * hookInstrumentation reuses instance when it exists.
     */
    private InstrumentationHolder(Instrumentation instrumentation) {
        baseInstrumentation = instrumentation;
        instance = this;
    }

    public static Instrumentation getBaseInstrumentation() {
        return baseInstrumentation;
    }

    @Override
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token,
                                            Activity target, Intent intent, int requestCode, Bundle options) {
        Log.d(TAG, "execStartActivity...");
        // Rewrites the intent in place before delegating, so the system only ever sees a
        // host-declared stub component. Host activities and unresolved intents pass through
        // unchanged.
        wrapIntent(intent);

        ActivityThread activityThread = iFlex.getActivityThread();
        // 刷新 MessageHandler.mCallback
        ensureHookMessageHandler(activityThread);

        return baseInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        Log.d(TAG, "newActivity: in: " + className);
        // A one-element array lets the anonymous callback below replace the class name. If the
        // callback runs before the lookup that follows, the plugin's targetActivity is used in
        // place of the stub name the system passed in. Otherwise className stands.
        final String[] targetClassName = {className};

        // android P: intent 中的className非实际要启动的component
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // remote process
            if (className != null && className.contains("com.iqiyi.iflex.core.StandardRemote")) {
                Log.d(TAG, "newActivity: remote process ensurePluginLoaded");
                // The remote stub may be created in a process where plugins are not loaded yet, so
                // they are loaded before the class lookups below.
                IflexUtils.ensurePluginLoaded(true);
            }
            MessageHandler.notifyActivityInfo(intent, new MessageHandler.ActivityInfoCallback() {
                @Override
                public void accept(ActivityInfo activityInfo) {
                    // take the real target class from the resolved plugin ActivityInfo
                    targetClassName[0] = activityInfo.targetActivity;
                }
            });
            // Non-null only when the resolved class is a key of loadedActivities, that is, a
            // plugin activity.
            PluginApk apk = getPluginForActivity(targetClassName[0]);

            if (apk != null) {
                String pluginClazz = IflexUtils.getPluginActivityName(intent);
                Log.d(TAG, "newActivity: PLUGIN_ONLY pluginClass : " + pluginClazz);
                // mark as registered in plugin only
                if (!TextUtils.isEmpty(pluginClazz)) {
                    // Mutates the intent that will become the activity's intent. The flag is set
                    // only when a plugin class name can be recovered from it.
                    intent.putExtra(INTENT_KEY_REGISTER_IN_PLUGIN_ONLY, true);
                }
            }
        }

        Activity activity;
        Log.d(TAG, "newActivity, getPluginApk(targetClassName[0]): " + (getPluginForActivity(targetClassName[0])));
        // With a single class loader the system-supplied loader can see plugin classes directly.
        if (!iFlex.isMultiClassLoader()) {
            activity = baseInstrumentation.newActivity(cl, targetClassName[0], intent);
        } else {
            try {
                // Probe only, and its result is discarded. If the host loader cannot see the
                // class, the catch below retries with the owning plugin's loader.
                cl.loadClass(targetClassName[0]);

                activity = baseInstrumentation.newActivity(cl, targetClassName[0], intent);
            } catch (ClassNotFoundException e) {
                activity = baseInstrumentation.newActivity(getPluginForActivity(targetClassName[0]).getClassLoader(), targetClassName[0], intent);
            }
        }

        Log.d(TAG, "newActivity, iFlex.getResources() : " + iFlex.getResources());

        if (iFlex.getResources() != null) {
            try {
                // Points the activity's resources at iFlex's resources. On failure the stack trace
                // is printed and the activity is still returned with its own resources.
                ReflectUtils.setField(ContextThemeWrapper.class, activity, "mResources", iFlex.getResources());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return activity;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        Log.d(TAG, "callActivityOnCreate...");
        IflexUtils.onActivityCreate();

        int orientation = -1;
        // Keyed by the runtime class name. For a host activity this is null, so only the
        // view-cache swap and the instrumentation check below run.
        PluginApk apk = getPluginForActivity(activity.getClass().getName());
        if (apk != null) {
            if (apk.getApplication() != null) {
                try {
                    Log.d(TAG, "callActivityOnCreate: apply plugin application: " + apk.getApplication());
                    // Makes getApplication() return the plugin's Application instead of the
                    // host's.
                    ReflectUtils.setField(Activity.class, activity, "mApplication", apk.getApplication());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Log.d(TAG, "callActivityOnCreate: apply plugin base context: " + apk.getPluginContext());
                // Written through both classes. If the first write throws, the second is skipped
                // and the activity keeps the host base context.
                ReflectUtils.setField(ContextWrapper.class, activity, "mBase", apk.getPluginContext());
                ReflectUtils.setField(ContextThemeWrapper.class, activity, "mBase", apk.getPluginContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Plugin manifest attributes apply only to activities flagged as plugin-only that also
            // have an entry in loadedActivities. Otherwise a warning is logged and the host stub's
            // attributes stay.
            if (!iFlex.isUseHostOrientation()) {
                boolean containsInPlugin = false;
                Intent intent = activity.getIntent();
                if (intent != null) {
                    containsInPlugin = intent.getBooleanExtra(INTENT_KEY_REGISTER_IN_PLUGIN_ONLY, false);
                }
                if (containsInPlugin) {
                    ActivityInfo activityInfo = loadedActivities.get(activity.getClass().getName());
                    if (activityInfo != null) { // 关于attributes相关信息，都使用原始插件提供的
                        activity.getWindow().setSoftInputMode(activityInfo.softInputMode);
                        activity.setRequestedOrientation(activityInfo.screenOrientation);
                    }
                } else {
                    Log.w(TAG, "callActivityOnCreate: Plugin Activity{" + activity.getClass().getName() + "} has registered in host or other app, ignore window attributes from plugin.");
                }
            } else { // use host attributes
                // A negative host orientation means none was configured, so the stub's own
                // orientation is kept.
                if (iFlex.getOrientation() >= 0) {
                    orientation = iFlex.getOrientation();
                    activity.setRequestedOrientation(orientation);
                }
            }
        }

        // Also called for host activities, with apk null, so the host's view-constructor cache is
        // restored when returning from a plugin screen.
        updateViewConstructorCache(apk);

        // Activity routes its own startActivity calls through its mInstrumentation field. If
        // another object has been placed there, this wrapper is written back so those starts are
        // still intercepted.
        if (instance != null) {
            try {
                Field mInstrumentationField = ReflectUtils.findField(Activity.class, "mInstrumentation", true);
                Object instrumentationObj = mInstrumentationField.get(activity);
                if (instrumentationObj != instance) {
                    Log.w(TAG, "restore instrumentation, clear " + instrumentationObj);
                    mInstrumentationField.set(activity, instance);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Delegates only after every field is patched, so the activity's onCreate already sees the
        // plugin context, application and resources.
        baseInstrumentation.callActivityOnCreate(activity, icicle);

        if (activity instanceof AppCompatActivity && !appCompatDetected) {
            appCompatDetected = true;
        }
    }


    /**
     * Set the first time an AppCompatActivity passes through callActivityOnCreate and never reset.
     */
    private static volatile boolean appCompatDetected = false;

    @Override
    public void callActivityOnDestroy(Activity activity) {
        // Only a finishing activity frees its slot. An activity destroyed for recreation, for
        // example on rotation, keeps its stub mapping for the new instance.
        if (activity.isFinishing()) {
            if (loadedActivities != null) {
                String pluginClazz = activity.getClass().getName();
                ActivityInfo activityInfo = loadedActivities.get(pluginClazz);
                if (activityInfo != null) {
                    boolean containsInPlugin = false;
                    Intent intent = activity.getIntent();
                    if (intent != null) {
                        containsInPlugin = intent.getBooleanExtra(INTENT_KEY_REGISTER_IN_PLUGIN_ONLY, false);
                    }
                    if (containsInPlugin) {
                        // Recycles only when the class has a loadedActivities entry and the intent
                        // carries the plugin-only flag, mirroring the check in
                        // callActivityOnCreate.
                        recycleStubActivity(activityInfo, pluginClazz);
                    }
                }
            }
        }
        baseInstrumentation.callActivityOnDestroy(activity);
    }

    /**
     * Idempotent: if the field already holds this wrapper, nothing is written. If instance exists
     * but the field holds something else, the existing wrapper is put back with its original base,
     * and the newer object is dropped. Any reflection failure becomes a RuntimeException without
     * its cause.
     */
    public static void hookInstrumentation() {
        Log.d(TAG, "hookInstrumentationAndHandler...");
        ActivityThread activityThread = iFlex.getActivityThread();

        try {
            Field field = ReflectUtils.getField(ActivityThread.class, "mInstrumentation");
            Instrumentation original = (Instrumentation) field.get(activityThread);
            Instrumentation instrumentation = instance == null
                    ? new InstrumentationHolder(original) : instance;
            if (instrumentation != original) {
                field.set(activityThread, instrumentation);
                Log.d(TAG, "hookInstrumentationAndHandler: " + original + " -> " + instrumentation);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to replace instrumentation for ActivityThread: " + activityThread);
        }

    }

    /**
     * Plugin activity class name to its ActivityInfo. It is null until the first non-empty
     * addLoadedActivities call, so every reader checks for null first.
     */
    static ConcurrentHashMap<String, ActivityInfo> loadedActivities;

    /**
     * Returns false only for a null or empty map. Empty keys and null values are skipped, and an
     * existing key is never overwritten. For example, adding {"a.B": info1} and then {"a.B":
     * info2} keeps info1.
     */
    public static boolean addLoadedActivities(HashMap<String, ActivityInfo> activities){
        if (activities == null || activities.size() == 0) {
            return false;
        }

        if (loadedActivities == null) {
            loadedActivities = new ConcurrentHashMap<>(); // support multi-threads
        }

        Iterator<String> iterator = activities.keySet().iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            if (!TextUtils.isEmpty(key) && !loadedActivities.containsKey(key) && activities.get(key)!=null) {
                loadedActivities.put(key, activities.get(key));
            }
        }
        return true;
    }

    /**
     * The host's own LayoutInflater constructor map, kept here while a plugin's map is installed
     * in its place.
     */
    private static HashMap<String, Constructor<? extends View>> hostViewConstructorCache;
    /**
     * Before Android N, LayoutInflater keeps one static map from view class name to constructor.
     * This swaps the whole map so the host and each plugin get their own, and saves the outgoing
     * map back to its owner. With a host activity and a plugin-owned map, the host map is
     * restored. With a plugin activity and a host-owned map, the host map is saved and the
     * plugin's map installed. With a map owned by a different plugin, it is handed back and the
     * new plugin's map installed. The same owner, or the host staying on the host, leaves it
     * untouched.
     */
    private void updateViewConstructorCache(PluginApk apk) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        Log.d(TAG, "updateViewConstructorCache: pluginApk: " + apk);

        // A static field, so it is read with a null target.
        HashMap<String, Constructor<? extends View>> constructorMap =
                (HashMap<String, Constructor<? extends View>>) ReflectUtils.readField(
                        null, LayoutInflater.class, "sConstructorMap", true);
        ClassLoader cachedLoader = resolveCacheClassLoader(constructorMap, apk);
        Log.d(TAG, "updateViewConstructorCache: curr sConstructorMap's loader: " + cachedLoader);

        if (apk == null) {
            if (cachedLoader != null && cachedLoader instanceof PluginApk.PluginClassLoader) {
                PluginApk cachedApk = ((PluginApk.PluginClassLoader) cachedLoader).getOwner();
                cachedApk.setViewConstructors(constructorMap);

                ReflectUtils.writeField(null, LayoutInflater.class,
                        "sConstructorMap", hostViewConstructorCache);
                Log.d(TAG, "updateViewConstructorCache: apply host view constructor cache: " + hostViewConstructorCache);
            }
        } else {
            if (cachedLoader == null || !(cachedLoader instanceof PluginApk.PluginClassLoader)) {
                hostViewConstructorCache = constructorMap;

                ReflectUtils.writeField(null, LayoutInflater.class,
                        "sConstructorMap", apk.getViewConstructors());

                Log.d(TAG, "updateViewConstructorCache: apply plugin view constructor cache: " + apk.getViewConstructors());
            } else { // has cached
                if (((PluginApk.PluginClassLoader) cachedLoader).getOwner() != apk) {
                    ((PluginApk.PluginClassLoader) cachedLoader).getOwner().setViewConstructors(constructorMap);

                    ReflectUtils.writeField(null, LayoutInflater.class,
                            "sConstructorMap", apk.getViewConstructors());

                    Log.d(TAG, "updateViewConstructorCache: apply plugin view constructor cache: " + apk.getViewConstructors());

                }
            }
        }
    }

    /**
     * Identifies the owner of the map from marker keys with null values. An empty map is first
     * tagged for the current owner: "iFlex_HOST_VIEW_CONSTRUCTOR" for the host, or the plugin's
     * package name, so an empty map is taken as already belonging to whoever is asking. Otherwise
     * the host marker is checked first, then the current plugin's package, then every loaded
     * plugin's package in iteration order. A map with none of these keys throws.
     */
    private ClassLoader resolveCacheClassLoader(HashMap<String, Constructor<? extends View>> constructorMap, PluginApk pluginApk) {
        if (constructorMap.size() == 0) {
            if (pluginApk == null) {
                constructorMap.put("iFlex_HOST_VIEW_CONSTRUCTOR", null);
                return null;
            }
            constructorMap.put(pluginApk.getPackageName(), null);
            return pluginApk.getClassLoader();
        } else if (constructorMap.containsKey("iFlex_HOST_VIEW_CONSTRUCTOR")) {
            return null;
        } else if (pluginApk != null && constructorMap.containsKey(pluginApk.getPackageName())) {
            return pluginApk.getClassLoader();
        }

        Iterator<PluginApk> iterator = iFlex.getLoadedPlugins().iterator();
        while (iterator.hasNext()) {
            PluginApk apk = iterator.next();
            if (constructorMap.containsKey(apk.getPackageName())) {
                return apk.getClassLoader();
            }
        }

        throw new IllegalStateException("Unrecognized classLoader in sConstructorMap: " + constructorMap);
    }

    /**
     * ActivityThread.mH is the main-thread Handler. A Handler offers each message to its mCallback
     * before its own handleMessage, so installing MessageHandler there lets it see messages first.
     * A new MessageHandler is created whenever the current callback is not the saved one, and any
     * failure becomes a RuntimeException.
     */
    public static void ensureHookMessageHandler(ActivityThread activityThread) {
        Log.d(TAG, "ensureHookMessageHandler...");
        try {
            Handler handler = (Handler) ReflectUtils.getFieldValue(activityThread, activityThread.getClass(), "mH");
            Field field = ReflectUtils.getField(Handler.class, "mCallback");
            boolean replaced = false;
            if (messageHandler == null || field.get(handler) != messageHandler) {
                replaced = true;
                messageHandler = new MessageHandler();
            }
            if (replaced) {
                field.set(handler, messageHandler);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to replace message handler for activityThread: " + activityThread);
        }
    }

    /**
     * For a plugin activity, records the real class as a ">"-prefixed category and retargets the
     * component to a stub in the host package. For example, an opaque standard plugin class
     * "p.Main" gets category ">p.Main" and component "com.iqiyi.iflex.core.Standard$0".
     */
    private void wrapIntent(Intent intent) {
        Log.d(TAG, "wrapIntent: " + intent);
        ActivityInfo pluginActivityInfo = getPluginActivityInfo(intent);
        if (pluginActivityInfo != null) {
            Log.d(TAG, "wrapIntent: targetActivity: " + pluginActivityInfo.targetActivity);
        }
        if (pluginActivityInfo != null) {
            String pluginActivityClazz = pluginActivityInfo.targetActivity;
            if (!TextUtils.isEmpty(pluginActivityClazz)) {
                intent.addCategory(">" + pluginActivityClazz);
                String stubClazz = dispatchStubActivity(pluginActivityInfo);
                Log.d(TAG, "wrapIntent: plugin {" + pluginActivityClazz + "} -> stub {" + stubClazz + "}");
                intent.setComponent(new ComponentName(iFlex.getContext(), stubClazz));
            }
        }
    }

    /**
     * Returns null whenever the host, or for explicit intents any installed app, can handle the
     * intent itself, so only activities nobody else declares are routed to stubs. For an implicit
     * intent the plugins are asked in turn. An explicit intent naming a stub class is resolved
     * back to the plugin class carried in the intent. The final lookup returns null for classes
     * absent from loadedActivities.
     */
    private ActivityInfo getPluginActivityInfo(Intent intent) {
        Log.d(TAG, "getPluginActivityInfo...");
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        String pluginActivityClazz;

        if (component == null) {
            ComponentName hostActivity = intent.resolveActivity(iFlex.getContext().getPackageManager());
            if (hostActivity != null) {
                Log.d(TAG, "getPluginActivityInfo: Return null cause host contains: " + hostActivity);
                return null;
            }

            pluginActivityClazz = findPluginTargetActivity(intent);
            if (pluginActivityClazz == null) {
                Log.d(TAG, "getPluginActivityInfo: Return null cause plugin cannot resolve: " + hostActivity);
                return null;
            }
        } else {
            // The first check covers the component exactly as written. The second retries the same
            // class name under the host package.
            ResolveInfo resolveHostOrInOther = iFlex.getContext().getPackageManager().resolveActivity(
                    intent, PackageManager.MATCH_ALL);
            if (resolveHostOrInOther != null) {
                Log.d(TAG, "getPluginActivityInfo: Return null cause host or other app contains: " + resolveHostOrInOther);
                return null;
            }
            ComponentName hostComponent = new ComponentName(iFlex.getContext().getPackageName(), component.getClassName());

            Intent hostIntent = new Intent();
            hostIntent.setComponent(hostComponent);
            ResolveInfo resolveInfo = iFlex.getContext().getPackageManager().resolveActivity(hostIntent, PackageManager.MATCH_ALL);
            if (resolveInfo != null) {
                // Side effect: an explicit intent whose class the host declares under its own
                // package is rewritten to point at the host, and then left to launch normally.
                intent.setComponent(hostComponent);
                Log.d(TAG, "getPluginActivityInfo: Return null cause host contains: " + resolveInfo);
                return null;
            }
            pluginActivityClazz = component.getClassName();
            if (pluginActivityClazz.startsWith("com.iqiyi.iflex.core.")) {
                pluginActivityClazz = IflexUtils.getPluginActivityName(intent);
            }
        }

        if (loadedActivities == null) {
            Log.e(TAG, "getPluginActivityInfo: sLoadedActivities null");
            return null;
        }
        return loadedActivities.get(pluginActivityClazz);
    }

    /**
     * The first loaded plugin, in iteration order, that resolves the intent wins. The value
     * returned is the resolved info's targetActivity, which getPluginActivityInfo then uses as the
     * key into loadedActivities.
     */
    private String findPluginTargetActivity(Intent intent) {
        if (intent == null) {
            return null;
        }

        Iterator<PluginApk> iterator = iFlex.getLoadedPlugins().iterator();
        while (iterator.hasNext()) {
            PluginApk pluginApk = iterator.next();
            ResolveInfo resolveInfo = pluginApk.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                return resolveInfo.activityInfo.targetActivity;
            }
        }

        return null;
    }

    /**
     * Returns null only when targetActivity is empty; wrapIntent never calls it in that case.
     */
    private String dispatchStubActivity(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            Log.w(TAG, "dispatchStubActivity: activityInfo is null, probably something wrong! Just return a standard mode stub activity.");
            logStubUsage();
            return STANDARD_STUB_NAME + 1;
        }
        String pluginActivityClazz = activityInfo.targetActivity;
        Log.d(TAG, "dispatchStubActivity in: pluginActivityClazz = " + pluginActivityClazz);

        if (TextUtils.isEmpty(pluginActivityClazz)) {
            return null;
        }

        // Computed before any branch. A group index is only claimed further down, when an affinity
        // is stored into stubTaskAffinitys.
        int taskAffinityGid = getTaskAffinityGid(activityInfo);
        Log.d(TAG, "dispatchStubActivity: get taskAffinityGid = " + taskAffinityGid);

        if (pluginActivityClazz.contains("RemoteActivity")) {
            return REMOTE_STUB_NAME;
        }
        if (activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            // 注意standard activity是需要根据AppCompat来切换的，此处的机制和non-standard的不同
            Resources.Theme theme = iFlex.getContext().getResources().newTheme();
            theme.applyStyle(activityInfo.getThemeResource(), true);
            TypedArray typedArray = theme.obtainStyledAttributes(new int[]{
                    android.R.attr.windowIsTranslucent,
                    android.R.attr.windowFullscreen});
            boolean isTranslucent = typedArray.getBoolean(0, false);
            boolean isFullScreen = typedArray.getBoolean(1, false);
            typedArray.recycle();
            Log.d(TAG, "dispatchStubActivity: translucent = " + isTranslucent +
                    ", isFullScreen = " + isFullScreen);

            String stubClazz;
            // A standard activity with an affinity group goes to the group's stub and is appended
            // to that group's list. A class is added once per launch, and each finishing instance
            // removes one entry. For example, group 1 gives the prefix
            // "com.iqiyi.iflex.core.StandardTA1".
            if (taskAffinityGid >= 0) {
                if (stubTaskAffinityStandardActivities == null) {
                    stubTaskAffinityStandardActivities = new List[2];
                }
                List<String> standardActivities = stubTaskAffinityStandardActivities[taskAffinityGid];
                if (standardActivities == null) {
                    stubTaskAffinityStandardActivities[taskAffinityGid] = new ArrayList<>();
                    standardActivities = stubTaskAffinityStandardActivities[taskAffinityGid];
                }
                stubClazz = TASK_AFFINITY_STUB_NAME + taskAffinityGid;
                stubTaskAffinitys[taskAffinityGid] = activityInfo.taskAffinity;
                Log.d(TAG, "dispatchStubActivity: dispatch taskAffinity group id: " + taskAffinityGid + " ---> " + activityInfo.taskAffinity);

                standardActivities.add(pluginActivityClazz);
            } else {
                stubClazz = STANDARD_STUB_NAME;
            }
            // On P and later: translucent and fullscreen gives $4 for AppCompat or $3 otherwise,
            // translucent alone gives $2 or $1, and opaque gives $0. Before P the fullscreen flag
            // is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (isTranslucent && isFullScreen) {
                    return stubClazz + "$" + (IflexUtils.isAppCompatActivity(pluginActivityClazz) ? "4" : "3");
                } else if (isTranslucent) {
                    boolean isAppCompat = IflexUtils.isAppCompatActivity(pluginActivityClazz);
                    Log.d(TAG, "dispatchStubActivity: isAppCompat = " + isAppCompat);
                    return stubClazz + "$" + (isAppCompat ? "2" : "1");
                } else {
                    return stubClazz + "$0";
                }
            } else {
                if (isTranslucent) {
                    boolean isAppCompat = IflexUtils.isAppCompatActivity(pluginActivityClazz);
                    Log.d(TAG, "dispatchStubActivity: isAppCompat = " + isAppCompat);
                    return stubClazz + "$" + (isAppCompat ? "2" : "1");
                } else {
                    return stubClazz + "$0";
                }
            }
        } else {
            return allocateNonStandardStub(activityInfo, taskAffinityGid);
        }
    }

    /**
     * Each table holds three launch-mode blocks (singleTop 0, singleTask 1, singleInstance 2) of
     * perTypeStubCnt slots each: 10 without an affinity, 3 per affinity group. A slot holds the
     * plugin class name that owns it, and its index within the block becomes the stub's "$"
     * suffix.
     */
    private String allocateNonStandardStub(ActivityInfo activityInfo, int taskAffinityGid) {
        String pluginActivityClazz = activityInfo.targetActivity;
        Log.d(TAG, "getUnusedNonStandardActivityId in: pluginActivityClazz = " + pluginActivityClazz +
                ", taskAffinityGid = " + taskAffinityGid);
        boolean isTaskAffinityStub = taskAffinityGid >= 0;
        int perTypeStubCnt = isTaskAffinityStub ? 3 : 10;
        int stubActivityCnt = 3 * perTypeStubCnt;
        String[] stubActivities = null;
        if (isTaskAffinityStub) {
            if (stubTaskAffinityActivities == null) {
                stubTaskAffinityActivities = new String[2][];
            }
            stubActivities = stubTaskAffinityActivities[taskAffinityGid];
            if (stubActivities == null) {
                stubTaskAffinityActivities[taskAffinityGid] = new String[stubActivityCnt];
                stubActivities = stubTaskAffinityActivities[taskAffinityGid];
            }
        } else {
            if (InstrumentationHolder.stubActivities == null) {
                InstrumentationHolder.stubActivities = new String[stubActivityCnt];
            }
        }

        if (!isTaskAffinityStub) {
            stubActivities = InstrumentationHolder.stubActivities;
        }
        int launchModeIdx = getLaunchModeIndex(activityInfo);
        // Standard, or any other launch mode, maps to a negative index. Only non-standard
        // activities are expected here.
        if (launchModeIdx < 0) {
            throw new IllegalStateException("illegal launch mode index: " + launchModeIdx);
        }
        int stubActivityIndex = -1;
        int firstUnused = -1;
        // For example, singleTask without an affinity gives idxBound 1*10 = 10, so slots 10 to 19
        // are scanned. If slot 12 is the first free one, the class is stored there and
        // "com.iqiyi.iflex.core.SingleTask$2" is returned.
        int idxBound = launchModeIdx * perTypeStubCnt;

        // The scan stops at a slot already held by the same class, and otherwise remembers the
        // first empty slot.
        for (int i = 0; i < perTypeStubCnt; i++) {
            String item = stubActivities[i + idxBound];
            if (item == null) {
                if (firstUnused == -1) {
                    firstUnused = i;
                }
            } else if (item.equals(pluginActivityClazz)) {
                stubActivityIndex = i;
                break;
            }
        }

        if (stubActivityIndex != -1) { // 已经分配过了
            // Reusing the same stub for the same class keeps singleTop, singleTask and
            // singleInstance behaviour across repeated starts.
            firstUnused = stubActivityIndex;
        } else if (firstUnused != -1) { // 如果没有分配过并且还有未分配的，分配之
            stubActivities[firstUnused + idxBound] = pluginActivityClazz;
            if (isTaskAffinityStub) {
                // Claims the affinity group returned by getTaskAffinityGid, which may have been
                // free until now.
                stubTaskAffinitys[taskAffinityGid] = activityInfo.taskAffinity;
                Log.d(TAG, "getUnusedNonStandardActivityId: dispatch taskAffinity group id : " + taskAffinityGid + " ---> " + activityInfo.taskAffinity);
            }
        } else { // 都用完了
            Log.e(TAG, "error: Launch mode in iFlex stub [" + buildStubBaseName(activityInfo, taskAffinityGid) + "] has used up!");
            if (isTaskAffinityStub) { // TaskAffinity stub用完了，尝试非taskAffinity的stub
                // Recurses at most once, since an index of -1 never takes this branch.
                return allocateNonStandardStub(activityInfo, -1);
            }
        }

        logStubUsage();

        return "com.iqiyi.iflex.core." + buildStubBaseName(activityInfo, taskAffinityGid) + "$" + firstUnused;
    }

    /**
     * The default affinity, empty or equal to the package name, needs no group and returns -1.
     * Otherwise the group already holding that affinity is returned, or else the first free one,
     * without claiming it. For example, with groups {"a", null}, "a" gives 0 and "b" gives 1. With
     * {"a", "b"}, "c" gives -1 and is handled as having no affinity.
     */
    private int getTaskAffinityGid(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return -1;
        }
        if (TextUtils.isEmpty(activityInfo.taskAffinity) || activityInfo.taskAffinity.equals(activityInfo.packageName)) {
            return -1;
        }

        if (stubTaskAffinitys == null) {
            stubTaskAffinitys = new String[2];
        }
        int idx = -1;
        int unusedIdx = -1;
        for (int i = 0; i < 2; i++) {
            if (stubTaskAffinitys[i] == null) {
                if (unusedIdx < 0) {
                    unusedIdx = i;
                }
            } else {
                if (stubTaskAffinitys[i].equals(activityInfo.taskAffinity)) {
                    idx = i;
                    break;
                }
            }
        }

        if (idx >= 0) {
            return idx;
        } else if (unusedIdx >= 0) {
            return unusedIdx;
        } else { // 返回-1意味着Standard模式可能挟持一个非Standard的taskAffinity Activity
            Log.e(TAG, "error: taskAffinity group id in iFlex stub has used up!");
            return -1;
        }
    }

    /**
     * The group is found by matching the activity's affinity against the groups in use now, not by
     * recomputing it. An affinity with no group goes to the non-affinity path with -1.
     */
    private boolean recycleStubActivity(ActivityInfo pluginActivity, String pluginActivityClazz) {
        Log.d(TAG, "recycleStubActivity in: pluginActivityClazz = " + pluginActivityClazz);
        if (pluginActivity == null || TextUtils.isEmpty(pluginActivityClazz)) {
            return false;
        }

        boolean result;
        int taskAffinityGid = -1;
        if (stubTaskAffinitys != null) {
            for (int i = 0; i < stubTaskAffinitys.length; i++) {
                if (stubTaskAffinitys[i] != null && stubTaskAffinitys[i].equals(pluginActivity.taskAffinity)) {
                    taskAffinityGid = i;
                    break;
                }
            }
        }
        if (taskAffinityGid >= 0) { // 回收有标签的插件activity
            result = recycleStubTaskAffinityActivity(pluginActivity, pluginActivityClazz, taskAffinityGid);
        } else {  // 回收没有标签的
            result = recycleStubNonTaskAffinityActivity(pluginActivity, pluginActivityClazz, taskAffinityGid);
        }
        logStubUsage();

        return result;
    }

    /**
     * Standard activities without an affinity are never recorded in any table, so there is nothing
     * to free and the result is true.
     */
    private boolean recycleStubNonTaskAffinityActivity(ActivityInfo activityInfo, String pluginActivityClazz, int taskAffinityGid) {
        Log.d(TAG, "recycleStubNonTaskAffinityActivity in: pluginActivityClazz = " + pluginActivityClazz + ", taskAffinityGid=" + taskAffinityGid);
        if (activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            return true;
        } else {
            return recycleNonStandardStubActivity(activityInfo, pluginActivityClazz, taskAffinityGid);
        }
    }

    /**
     * Allocation never stores the same class twice in one block, so clearing the first match frees
     * its only slot. A missing table or an unfound class throws rather than returning false.
     */
    private boolean recycleNonStandardStubActivity(ActivityInfo activityInfo, String pluginActivityClazz, int taskAffinityGid) {
        Log.d(TAG, "recycleNonStandardStubActivity in: pluginActivityClazz = " + pluginActivityClazz + ", taskAffinityGid=" + taskAffinityGid);
        if (activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            return false;
        }

        boolean result = false;
        boolean isTaskAffinityStub = taskAffinityGid >= 0;
        String[] stubActivities;
        if (isTaskAffinityStub) {
            if (stubTaskAffinityActivities == null) {
                throw new IllegalStateException("Failed to recycleNonStandardStubActivity: " + pluginActivityClazz + ", mStubTaskAffinityActivityMap is null.");
            }
            stubActivities = stubTaskAffinityActivities[taskAffinityGid];
        } else {
            stubActivities = InstrumentationHolder.stubActivities;
        }

        if (stubActivities == null) {
            throw new IllegalStateException("Failed to recycleNonStandardStubActivity: " + pluginActivityClazz + ", stubActivities is null with taskAffinityGid: " + taskAffinityGid);
        }

        int perTypeStubCnt = isTaskAffinityStub ? 3 : 10;
        int launchModeIdx = getLaunchModeIndex(activityInfo);
        if (launchModeIdx < 0) {
            throw new IllegalStateException("illegal launch mode index: " + launchModeIdx);
        }
        int idxBound = launchModeIdx * perTypeStubCnt;
        for (int i = 0; i < perTypeStubCnt; i++) {
            int stubIdx = idxBound + i;
            String item = stubActivities[stubIdx];
            if (item != null && item.equals(pluginActivityClazz)) {
                stubActivities[stubIdx] = null;
                result = true;
                break;
            }
        }

        if (!result) {
            if (isTaskAffinityStub) {
                // 如果在taskAffinity的stub队列找不到，尝试在non-taskAffinity的stub队列再找一遍，
                // 应对"启动taskAffinity stub发生降级"情况。
                return recycleNonStandardStubActivity(activityInfo, pluginActivityClazz, -1);
            } else {
                throw new IllegalStateException("Recycle nonStandard stubActivity failed: " + pluginActivityClazz);
            }
        }

        return result;
    }

    /**
     * Standard entries are removed from the group's list one at a time, and a missing entry
     * throws. Non-standard entries are cleared from the group's slot table. Either way the group
     * is then offered for release.
     */
    private boolean recycleStubTaskAffinityActivity(ActivityInfo pluginActivity, String pluginActivityClazz, int taskAffinityGid) {
        Log.d(TAG, "recycleStubTaskAffinityActivity in: pluginActivityClazz = " + pluginActivityClazz + ", taskAffinityGid=" + taskAffinityGid);
        if (TextUtils.isEmpty(pluginActivityClazz)) {
            return false;
        }

        if (taskAffinityGid < 0) {
            Log.e(TAG, "recycleStubTaskAffinityActivity: error: taskAffinityGid = " + taskAffinityGid);
            return false;
        }

        boolean result = false;
        if (pluginActivity.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            List<String> standardActivities;
            if (stubTaskAffinityStandardActivities == null) {
                Log.e(TAG, "recycleStubTaskAffinityActivity: error: mStubTaskAffinityStandardActivityMap is null");
                return false;
            }
            standardActivities = stubTaskAffinityStandardActivities[taskAffinityGid];
            if (standardActivities == null || standardActivities.size() <= 0) {
                Log.e(TAG, "recycleStubTaskAffinityActivity: error: standard activities is null with taskAffinityGid: " + taskAffinityGid);
                return false;
            }

            for (int i = 0; i < standardActivities.size(); i++) {
                if (pluginActivityClazz.equals(standardActivities.get(i))) {
                    result = true;
                    standardActivities.remove(i);
                    break;
                }
            }
            if (!result) {
                throw new IllegalStateException("Recycle standard taskAffinity stubActivity failed: " + pluginActivityClazz);
            }
        } else {
            result = recycleNonStandardStubActivity(pluginActivity, pluginActivityClazz, taskAffinityGid);
        }

        recycleTaskAffinity(taskAffinityGid);

        return result;
    }

    /**
     * Releases a group only when its standard list is empty and every slot in its non-standard
     * table is null. Otherwise the affinity stays bound, so a later launch with the same affinity
     * gets the same group.
     */
    private void recycleTaskAffinity(int taskAffinityGid) {
        Log.d(TAG, "recycleTaskAffinity in: gid=" + taskAffinityGid + ", name=" + stubTaskAffinitys[taskAffinityGid]);
        if (stubTaskAffinitys == null) {
            Log.e(TAG, "recycleTaskAffinity: error: mStubTaskAffinitys is null");
            return;
        }
        if (TextUtils.isEmpty(stubTaskAffinitys[taskAffinityGid])) {
            Log.e(TAG, "recycleTaskAffinity: error: mStubTaskAffinitys[" + taskAffinityGid + "] is null");
            return;
        }

        boolean unused = true;
        List<String> standardActivities;
        if (stubTaskAffinityStandardActivities == null ||
                (standardActivities = stubTaskAffinityStandardActivities[taskAffinityGid]) == null || standardActivities.size() <= 0) {
            unused = true; // standard stub 未用
        } else {
            unused = false;
        }

        if (!unused) {
            return;
        }

        String[] nonStandardActivities;
        if (stubTaskAffinityActivities == null ||
                (nonStandardActivities = stubTaskAffinityActivities[taskAffinityGid]) == null || nonStandardActivities.length <= 0) {
            unused = true; // non-standard stub 未用
        } else {
            for (int i = 0; i < nonStandardActivities.length; i++) {
                // Starts from true and ANDs in each slot, so a single occupied slot keeps the
                // group.
                unused = unused && nonStandardActivities[i] == null;
            }
        }

        if (unused) {
            Log.d(TAG, "recycleTaskAffinity: remove taskAffinity: " + stubTaskAffinitys[taskAffinityGid]);
            stubTaskAffinitys[taskAffinityGid] = null;
        }
    }

    /**
     * For example, singleTask with group 1 gives "SingleTaskTA1", and with -1 gives "SingleTask".
     */
    private String buildStubBaseName(ActivityInfo activityInfo, int taskAffinityGid) {
        if (activityInfo == null) {
            return null;
        }
        String baseName = null;
        switch (activityInfo.launchMode) {
            case ActivityInfo.LAUNCH_MULTIPLE:
                baseName = "Standard";
                break;
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                baseName = "SingleTop";
                break;
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                baseName = "SingleTask";
                break;
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                baseName = "SingleInstance";
                break;
        }

        return taskAffinityGid >= 0 ? (baseName + "TA" + taskAffinityGid) : baseName;
    }

    /**
     * Gives the block index used by both allocation and recycling. Standard and unknown modes give
     * -1.
     */
    private int getLaunchModeIndex(ActivityInfo activityInfo) {
        if (activityInfo == null) {
            return -1;
        }
        int launchModeIdx = -1;
        switch (activityInfo.launchMode) {
            case ActivityInfo.LAUNCH_SINGLE_TOP:
                launchModeIdx = 0;
                break;
            case ActivityInfo.LAUNCH_SINGLE_TASK:
                launchModeIdx = 1;
                break;
            case ActivityInfo.LAUNCH_SINGLE_INSTANCE:
                launchModeIdx = 2;
                break;
        }
        return launchModeIdx;
    }

    /**
     * Non-standard slots without an affinity: 30 entries, three launch-mode blocks of 10, created
     * on first allocation.
     */
    private static String[] stubActivities;
    /**
     * One table per affinity group (two groups), each nine entries: three launch-mode blocks of 3.
     */
    private static String[][] stubTaskAffinityActivities;
    /**
     * The affinity string that owns each of the two groups, or null when that group is free.
     */
    private static String[] stubTaskAffinitys;
    /**
     * For each group, the class names of live standard activities, one entry per launch.
     */
    private static List<String>[] stubTaskAffinityStandardActivities;

    /** Told when MessageHandler has redirected a stub's record to the plugin activity. */
    static void onActivityRedirected() {
        Log.d(TAG, "activity redirected");
    }

    /**
     * Returns null for an empty name, before any activities are registered, or for a class not in
     * loadedActivities. Otherwise it returns the plugin whose package name matches the
     * ActivityInfo's packageName.
     */
    public static PluginApk getPluginForActivity(String targetActivity) {
        if (!TextUtils.isEmpty(targetActivity) && loadedActivities != null && loadedActivities.size() > 0) {
            ActivityInfo activityInfo = loadedActivities.get(targetActivity);
            if (activityInfo != null) {
                return iFlex.getLoadedPlugin(activityInfo.packageName);
            }
        }
        return null;
    }

    /**
     * Builds one debug log message listing every occupied slot in the four stub tables. It is
     * called after each non-standard allocation, each recycle, and the fallback for a null
     * ActivityInfo.
     */
    private void logStubUsage() {
        String s = "\n***** Stub Activity Usage *****\n";
        s += "** Non-standard with no TaskAffinity \n";
        if (stubActivities != null) {
            for (int i = 0; i < stubActivities.length; i++) {
                if (stubActivities[i] != null) {
                    s += stubActivities[i] + "\n";
                }
            }
        }
        s += "\n** Non-standard with TaskAffinity\n";
        if (stubTaskAffinityActivities != null) {
            for (int i = 0; i < 2; i++) {
                s += "* t" + i + ":\n";
                if (stubTaskAffinityActivities[i] != null) {
                    for (int j = 0; j < stubTaskAffinityActivities[i].length; j++) {
                        if (stubTaskAffinityActivities[i][j] != null) {
                            s += stubTaskAffinityActivities[i][j] + "\n";
                        }
                    }
                }
            }
        }

        s += "\n** Standard with TaskAffinity\n";
        if (stubTaskAffinityStandardActivities != null) {
            for (int i = 0; i < 2; i++) {
                s += "* t" + i + ":\n";
                if (stubTaskAffinityStandardActivities[i] != null) {
                    for (int j = 0; j < stubTaskAffinityStandardActivities[i].size(); j++) {
                        if (stubTaskAffinityStandardActivities[i].get(j) != null) {
                            s += stubTaskAffinityStandardActivities[i].get(j) + "\n";
                        }
                    }
                }
            }
        }


        s += "\n** TaskAffinity Map\n";
        if (stubTaskAffinitys != null) {
            for (int i = 0; i < stubTaskAffinitys.length; i++) {
                if (stubTaskAffinitys[i] != null) {
                    s += "t" + i + " ---> " + stubTaskAffinitys[i] + "\n";
                }
            }
        }
        s += "\n*** Stub Activity Usage End ***\n\n";

        Log.d(TAG, s);
    }

}
