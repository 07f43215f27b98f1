/*
 * Intercepts messages of the app's main-thread handler so plugin activities can run behind host
 * stub components. Launch messages, in both the per-record form and the API 28 transaction form,
 * give the intent the plugin's class loader and swap the ActivityInfo for the plugin's entry from
 * InstrumentationHolder.loadedActivities. Receiver messages get the plugin's LoadedApk registered
 * in ActivityThread's package map. A global configuration message is only recorded in
 * lastConfiguration. A later per-activity configuration message compares against it to decide
 * whether a plugin activity must be relaunched. Every path returns false so the platform still
 * processes the message, except a successful relaunch.
 */
package com.iqiyi.iflex.proxy;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.util.PluginRegistry;
import com.iqiyi.iflex.util.ReflectUtils;
import com.iqiyi.iflex.iFlex;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageHandler implements Handler.Callback
{
    /**
     * Cached reflective handle to the transaction's callback list, looked up on the first
     * transaction message and shared by all instances.
     */
    static private Field activityCallbacksField;
    /**
     * Set by the global configuration message; while it is still null, per-activity configuration
     * handling does nothing.
     */
    private Configuration lastConfiguration;
    /**
     * Activity thread object last read in handleConfigurationChange and passed on to the relaunch.
     */
    private static Object currentThread;

    interface ActivityInfoCallback
    {
        void accept(ActivityInfo info);
    }

    public MessageHandler()
    {
    }

    public boolean handleMessage(Message msg)
    {
        Log.d("iFlex.Handler", "handleMessage: msg.what = " + msg.what);
        // message codes of ActivityThread.H
        switch (msg.what)
        {
            // Only the configuration-change case can return true and so stop the platform's own
            // handling of the message.
            case 100:
                redirectActivity(msg);
                break;
            case 113:
                handleReceiverMessage(msg);
                break;
            case 118:
                updateConfiguration(msg);
                break;
            case 125:
                return handleConfigurationChange(msg);
            case 159:
                redirectActivityForP(msg);
        }
        return false;
    }

    /**
     * Passes the plugin ActivityInfo for the intent's plugin activity to the callback, which may
     * receive null when the name is not in the map. The callback is never invoked for a null
     * intent, for an intent with no plugin activity name, or when no activities are loaded.
     */
    static void notifyActivityInfo(Intent intent, ActivityInfoCallback callback)
    {
        if (intent == null)
        {
            return;
        }
        String pkg = IflexUtils.getPluginActivityName(intent);
        boolean loadReady = iFlex.hasLoaded();
        if (pkg == null)
        {
            if (loadReady)
            {
                return;
            }
            if (intent.hasCategory("android.intent.category.LAUNCHER"))
            {
            }
            return;
        }
        if (InstrumentationHolder.loadedActivities != null)
        {
            ActivityInfo info = InstrumentationHolder.loadedActivities.get(pkg);
            callback.accept(info);
        }
    }

    private void handleReceiverMessage(Message msg)
    {
        Log.d("iFlex.Handler", "handleReceiverMessage...");
        Object receiver = msg.obj;
        // The receiver data's ActivityInfo name is used as a class name to find the owning plugin.
        ActivityInfo info = (ActivityInfo)ReflectUtils.getFieldValue(receiver, receiver.getClass(), "info", true);
        String pkg = info.name;
        PluginApk plugin = PluginRegistry.getPluginByClassName(pkg);
        if (plugin != null)
        {
            ActivityThread activityThread = ActivityThread.currentActivityThread();
            ArrayMap packages = (ArrayMap)ReflectUtils.getFieldValue(activityThread, ActivityThread.class, "mPackages", true);

            String pluginPackage = plugin.getPackageName();
            // The plugin's LoadedApk is added under the plugin package name, weakly referenced
            // like the map's other values. This happens only when the key is absent, so an
            // existing entry is never replaced.
            if (!packages.containsKey(pluginPackage))
            {
                packages.put(pluginPackage, new WeakReference(plugin.getLoadedApk()));
                Log.d("iFlex.Handler", "handleReceiverMessage: set plugin\'s loadedApk into mPackages: " + packages);
            }
        }
    }

    private void redirectActivityForP(Message msg)
    {
        List clientTransactionItems;
        Log.d("iFlex.Handler", "redirectActivityForP: Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // This body returns at once below API 28, so the loop below only runs on API 28 and
        // above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            return;
        }
        Object clientTransaction = msg.obj;
        // If the lookup throws, the field stays null and the lookup is tried again on the next
        // message.
        if (activityCallbacksField == null)
        {
            try
            {
                activityCallbacksField = ReflectUtils.findField(clientTransaction.getClass(), "mActivityCallbacks");
            }
            catch (NoSuchFieldException e)
            {
                Log.d("iFlex.Handler", "redirectActivityForP, e = " + e);
                e.printStackTrace();
            }
        }
        clientTransactionItems = (List)ReflectUtils.getValue(activityCallbacksField, clientTransaction);
        if (clientTransactionItems == null)
        {
            return;
        }
        // Items are checked in order. A visibility item, an item without an intent, or an intent
        // with no plugin activity name ends the whole method, so later items in the same
        // transaction are not examined.
        Iterator iterator = clientTransactionItems.iterator();
        while (iterator.hasNext())
        {
            Object clientTransactionItem = iterator.next();
            if ("class android.app.servertransaction.WindowVisibilityItem".equals(clientTransactionItem.getClass().toString()))
            {
                Log.d("iFlex.Handler", "redirectActivityForP: item is not Activity");
                return;
            }
            Intent intent = (Intent)ReflectUtils.getFieldValue(clientTransactionItem, clientTransactionItem.getClass(), "mIntent", true);
            if (intent == null)
            {
                return;
            }
            // An intent aimed at this fixed host stub component sets the launching flag even
            // before the plugin name is checked.
            if ("ComponentInfo{com.iqiyi.iflex.host/com.iqiyi.iflex.core.StandardRemote$0}".equals(intent.getComponent().toString()))
            {
                IflexUtils.setLaunchingPluginActivity(true);
            }
            String plugin = IflexUtils.getPluginActivityName(intent);
            if (TextUtils.isEmpty(plugin))
            {

                return;
            }
            // Extras are unmarshalled with the plugin's class loader so parcelable types defined
            // by the plugin can be loaded from them.
            if (InstrumentationHolder.getPluginForActivity(plugin) != null)
            {
                intent.setExtrasClassLoader(InstrumentationHolder.getPluginForActivity(plugin).getClassLoader());
            }
            IflexUtils.setLaunchingPluginActivity(true);
            intent.putExtra("iflex_intent_key_register_in_plugin_only", true);
            ActivityInfo info = null;
            if (InstrumentationHolder.loadedActivities != null)
            {
                info = InstrumentationHolder.loadedActivities.get(plugin);
            }
            if (info != null)
            {
                // The launch item's mInfo is replaced with the plugin's ActivityInfo; when no info
                // is registered, the item is left as it is.
                ReflectUtils.setFieldValue(clientTransactionItem, clientTransactionItem.getClass(), "mInfo", info);
                InstrumentationHolder.onActivityRedirected();
            }

        }
        return;
    }

    private void redirectActivity(final Message msg)
    {
        Log.d("iFlex.Handler", "redirectActivity...");
        Object r = msg.obj;
        // The record's intent field carries the plugin activity name that getPluginActivityName
        // reads; an empty result leaves the launch untouched.
        Intent intent = (Intent)ReflectUtils.getFieldValue(r, r.getClass(), "intent", true);
        final String pkg = IflexUtils.getPluginActivityName(intent);
        if (TextUtils.isEmpty(pkg))
        {
            return;
        }
        Log.d("iFlex.Handler", "redirectActivity: -> plugin {" + pkg + "}");

        // Same class-loader, marker-extra and launching-flag setup as in the transaction path.
        if (InstrumentationHolder.getPluginForActivity(pkg) != null)
        {
            intent.setExtrasClassLoader(InstrumentationHolder.getPluginForActivity(pkg).getClassLoader());
        }
        intent.putExtra("iflex_intent_key_register_in_plugin_only", true);
        IflexUtils.setLaunchingPluginActivity(true);
        ActivityInfo info = null;
        if (InstrumentationHolder.loadedActivities != null)
        {
            info = InstrumentationHolder.loadedActivities.get(pkg);
        }
        else
        {
            Log.e("iFlex.Handler", "redirectActivity: No plugin activities loaded!");
        }

        // A missing entry falls back to a copy of the stub's info renamed to the plugin class, so
        // the launch still proceeds.
        if (info == null)
        {
            Log.w("iFlex.Handler", "redirectActivity: Get null plugin ActivityInfo, it must be something wrong!");
            info = createDefaultActivityInfo(r, pkg);
        }

        // For AppCompat activities a nonzero stub theme overrides the plugin's. For example, a
        // stub theme of 0x7f0e0001 replaces a plugin theme of 0x7f0f0002 in info.theme, while a
        // stub theme of 0 leaves the plugin theme in place.
        if (IflexUtils.isAppCompatActivity(pkg))
        {
            Log.d("iFlex.Handler", "redirectActivity: setup Theme.AppCompat for AppCompatActivity: " + info.name);

            ActivityInfo oldActivityInfo = (ActivityInfo)ReflectUtils.getFieldValue(r, r.getClass(), "activityInfo", true);
            if (oldActivityInfo != null)
            {
                int oldTheme = oldActivityInfo.getThemeResource();
                int themeResId = info.getThemeResource();
                if (oldTheme != 0)
                {
                    info.theme = oldTheme;

                    Log.d("iFlex.Handler", "redirectActivity: resolve theme of AppCompatActivity: old theme: 0x" + Integer.toHexString(themeResId) + ", apply stub activity theme: 0x" + Integer.toHexString(oldTheme));
                }
            }
        }
        // Writing the record's activityInfo makes the launch use the plugin's info;
        // onActivityRedirected is notified afterwards.
        ReflectUtils.setFieldValue(r, r.getClass(), "activityInfo", info);
        InstrumentationHolder.onActivityRedirected();
    }

    static ActivityInfo createDefaultActivityInfo(Object r, String pkg)
    {
        Log.w("iFlex.Handler", "Generating a default ActivityInfo for plugin activity: " + pkg);
        // Returns null for a missing record or an empty name. Otherwise it copies the stub's
        // ActivityInfo with the copy constructor and sets both name and targetActivity to the
        // plugin class.
        if (r == null || TextUtils.isEmpty(pkg))
        {
            return null;
        }
        ActivityInfo oldActivityInfo = (ActivityInfo)ReflectUtils.getFieldValue(r, r.getClass(), "activityInfo", true);

        ActivityInfo activityInfo = new ActivityInfo(oldActivityInfo);
        activityInfo.name = pkg;
        activityInfo.targetActivity = pkg;
        return activityInfo;
    }

    private void updateConfiguration(Message msg)
    {
        Configuration configuration = (Configuration)msg.obj;
        // Only remembered here; handleMessage still returns false, so the platform applies the
        // configuration itself.
        lastConfiguration = configuration;
    }

    private boolean handleConfigurationChange(Message msg)
    {
        try
        {
            Object mH = IflexUtils.currentActivityThread();
            currentThread = mH;
            Map mActivities = (Map)ReflectUtils.readField(mH, mH.getClass(), "mActivities");
            Object token = msg.obj;
            // The message object is either the activity token itself or a holder whose
            // activityToken field contains it.
            if (!(token instanceof IBinder))
            {
                token = ReflectUtils.readField(token, token.getClass(), "activityToken");
            }
            // The activity record is found in ActivityThread.mActivities by that token; a
            // non-plugin record returns false and is left to the platform.
            Object r = mActivities.get(token);
            Intent intent = IflexUtils.getRecordIntent(r);
            String pkg = IflexUtils.getPluginActivityName(intent);
            if (pkg == null)
            {
                return false;
            }
            Activity activity = (Activity)ReflectUtils.readField(r, r.getClass(), "activity");
            Configuration oldConfig = (Configuration)ReflectUtils.readField(activity, Activity.class, "mCurrentConfig");

            Configuration newConfig = lastConfiguration;
            if (newConfig == null)
            {
                return false;
            }
            // diff has a bit set for each configuration field that differs between the activity's
            // current config and the last global one; 0 means there is nothing to do.
            int diff = oldConfig.diff(newConfig);
            if (diff == 0)
            {
                return false;
            }
            ActivityInfo info = InstrumentationHolder.loadedActivities.get(pkg);
            int configurationChanges = info.configChanges;
            // A relaunch is needed only when some changed bit is missing from configChanges. With
            // diff 0x84 and configChanges 0x80, ~0x80 & 0x84 gives 0x04, so the activity is
            // relaunched; configChanges 0x84 would give 0.
            if ((~configurationChanges & diff) == 0)
            {
                // the activity handles all of these changes itself
                return false;
            }
            // The relaunch result is returned, so true consumes the message and the platform does
            // not also apply the change.
            return IflexUtils.relaunchActivity(activity, currentThread, token);
        }
        catch (Exception e)
        {
            // Any reflection failure is printed and the message is left to the platform by
            // returning false.
            e.printStackTrace();
            return false;
        }
    }
}
