/*
 * Exercises the plugin framework inside one process. setUp clears iFlex's static fields, records
 * ActivityThread's instrumentation and its message-handler callback, and calls init, which
 * replaces both with the framework's hooks; tearDown puts the recorded objects back.
 * loadTestPlugin copies the bundled test APK into a temporary folder and loads it up to the step
 * the JVM cannot perform. The tests then check how the plugin's activities, services, receivers,
 * providers and activity-manager calls are routed to host stubs and delegates.
 */
package com.iqiyi.iflex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.Looper;

import com.iqiyi.iflex.proxy.ActivityManagerProxy;
import com.iqiyi.iflex.proxy.InstrumentationHolder;
import com.iqiyi.iflex.proxy.MessageHandler;
import com.iqiyi.iflex.testplugin.PluginActivity;
import com.iqiyi.iflex.testplugin.PluginReceiver;
import com.iqiyi.iflex.testplugin.PluginService;
import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.util.PluginRegistry;
import com.iqiyi.iflex.util.ProviderRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** The plugin framework, started as in the platform service's process, with a test plugin. */
@RunWith(RobolectricTestRunner.class)
public class IflexTest {
    private static final String PLUGIN = "com.iqiyi.iflex.testplugin";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private Object activityThread;
    private Object instrumentation;
    private Object callback;
    private Handler mH;

    @Before
    public void setUp() throws Exception {
        // Resetting the static fields makes init start from scratch in every test instead of
        // seeing an earlier test's context, APK list or flags.
        ReflectionHelpers.setStaticField(iFlex.class, "context", null);
        ReflectionHelpers.setStaticField(iFlex.class, "initialized", false);
        ReflectionHelpers.setStaticField(iFlex.class, "loaded", false);
        ReflectionHelpers.setStaticField(iFlex.class, "pluginApkFiles", null);
        // The loaded-plugin collection is static as well and would otherwise keep the previous
        // test's plugin.
        iFlex.loadedPlugins.clear();
        activityThread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        // The originals are read before init replaces them, so tearDown can restore them.
        instrumentation = ReflectionHelpers.getField(activityThread, "mInstrumentation");
        mH = ReflectionHelpers.getField(activityThread, "mH");
        callback = ReflectionHelpers.getField(mH, "mCallback");
        // init is expected to throw partway; the first test shows both hooks are already installed
        // when it does.
        try {
            iFlex.init(app);
        } catch (NullPointerException noActivityManagerUnderRobolectric) {
            // Robolectric has no activity manager service for iFlex to hook.
        }
    }

    @After
    public void tearDown() {
        // Without restoring these, the next setUp would record this test's hooks as the originals.
        ReflectionHelpers.setField(activityThread, "mInstrumentation", instrumentation);
        ReflectionHelpers.setField(mH, "mCallback", callback);
    }

    private PluginApk loadTestPlugin() throws Exception {
        File dir = tmp.newFolder("plugins");
        try (InputStream in = getClass().getResourceAsStream("/iflex-test-plugin.apk")) {
            // The APK is stored under the plugin's package name in the folder later handed to
            // setPluginApkDir, which loadPlugin scans.
            Files.copy(in, new File(dir, PLUGIN + ".apk").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(iFlex.setPluginApkDir(dir.getPath()));
        // Merging the plugin's dex into the host can't run on the JVM, so the load reports failure
        // there; scanning, parsing and the plugin's class loader come before it.
        assertFalse(iFlex.loadPlugin());
        // The plugin is registered under its package name even though loadPlugin returned false.
        return iFlex.getLoadedPlugin(PLUGIN);
    }

    @Test
    public void startInstallsTheInstrumentationAndMessageHooks() {
        assertTrue(ReflectionHelpers.getField(activityThread, "mInstrumentation") instanceof InstrumentationHolder);
        assertTrue(ReflectionHelpers.getField(mH, "mCallback") instanceof MessageHandler);
    }

    @Test
    public void pluginIsScannedParsedAndGetsItsClassLoader() throws Exception {
        PluginApk plugin = loadTestPlugin();
        assertNotNull(plugin);
        assertEquals("3.0", iFlex.getPluginVersionName(PLUGIN));
        assertEquals(3, iFlex.getPluginVersionCode(PLUGIN));
        // Loading by name through the plugin's loader confirms that loader resolves the plugin's
        // own classes.
        assertEquals(PluginActivity.class.getName(), iFlex.getPluginClassLoader(PLUGIN).loadClass(PluginActivity.class.getName()).getName());
        assertEquals(plugin, InstrumentationHolder.getPluginForActivity(PluginActivity.class.getName()));
        // The registries map component class names back to the loaded plugin, for activities and
        // services alike.
        assertEquals(plugin, PluginRegistry.getPluginByClassName(PluginService.class.getName()));
    }

    @Test
    public void pluginActivitiesAreStartedThroughStubs() throws Exception {
        loadTestPlugin();
        Object holder = ReflectionHelpers.getField(activityThread, "mInstrumentation");
        Intent intent = new Intent().setComponent(new ComponentName(PLUGIN, PluginActivity.class.getName()));
        // wrapIntent rewrites the component in place to a host stub, and the plugin activity's
        // name stays recoverable from the intent.
        ReflectionHelpers.callInstanceMethod(holder, "wrapIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
        assertEquals("com.iqiyi.iflex.core.Standard$0", intent.getComponent().getClassName());
        assertEquals(PluginActivity.class.getName(), IflexUtils.getPluginActivityName(intent));
        // the system's launch of the stub (a transaction, API 28 on) is turned to the plugin activity
        Object launch = ReflectionHelpers.callConstructor(Class.forName("android.app.servertransaction.LaunchActivityItem"));
        ReflectionHelpers.setField(launch, "mIntent", intent);
        ReflectionHelpers.setField(launch, "mInfo", new android.content.pm.ActivityInfo());
        // A ClientTransaction holding one LaunchActivityItem for the stub intent is handed to
        // MessageHandler as the message object; the handler should point the item's targetActivity
        // at the plugin activity.
        Object transaction = ReflectionHelpers.callConstructor(Class.forName("android.app.servertransaction.ClientTransaction"));
        ReflectionHelpers.setField(transaction, "mActivityCallbacks", new java.util.ArrayList<>(java.util.Collections.singletonList(launch)));
        new MessageHandler().handleMessage(android.os.Message.obtain(null, 159, transaction));
        assertEquals(PluginActivity.class.getName(), ReflectionHelpers.<android.content.pm.ActivityInfo>getField(launch, "mInfo").targetActivity);

        // The singleTask plugin activity gets a SingleTask stub instead of a Standard one.
        Intent task = new Intent().setComponent(new ComponentName(PLUGIN, PLUGIN + ".PluginTaskActivity"));
        ReflectionHelpers.callInstanceMethod(holder, "wrapIntent", ReflectionHelpers.ClassParameter.from(Intent.class, task));
        assertEquals("com.iqiyi.iflex.core.SingleTask$0", task.getComponent().getClassName());
        // An intent that was never wrapped carries no plugin name, so the lookup gives null.
        assertNull(IflexUtils.getPluginActivityName(new Intent()));
    }

    @Test
    public void pluginServicesRunInTheLocalService() throws Exception {
        // The step of the load that follows the dex merge: the plugin's application.
        PluginApk plugin = loadTestPlugin();
        // The plugin's application appears only after the loopers run, so the test idles until
        // getApplication is non-null.
        plugin.startApplication();
        assertTrue(com.obravan.app.GameTestSupport.idleUntil(() -> plugin.getApplication() != null));
        // starts is static, so it is reset before counting.
        PluginService.starts = 0;
        Intent target = new Intent().setComponent(new ComponentName(PLUGIN, PluginService.class.getName()));
        // LocalService receives the plugin service intent as the target extra; command 1 starts
        // the service and command 2 stops it.
        Intent delegate = new Intent(app, LocalService.class).putExtra("target", target).putExtra("command", 1);
        LocalService local = Robolectric.buildService(LocalService.class).create().get();
        // Each start runs the plugin service's onStartCommand once, so two starts give a count of
        // 2.
        local.onStartCommand(delegate, 0, 1);
        local.onStartCommand(delegate, 0, 2);
        assertEquals(2, PluginService.starts);
        assertTrue(iFlex.isPluginServiceRunning(PLUGIN, PluginService.class.getName()));
        local.onStartCommand(new Intent(app, LocalService.class).putExtra("target", target).putExtra("command", 2), 0, 3);
        assertFalse(iFlex.isPluginServiceRunning(PLUGIN, PluginService.class.getName()));
    }

    @Test
    public void pluginReceiversAndProvidersAreRegistered() throws Exception {
        PluginApk plugin = loadTestPlugin();
        // Reset because the counter is static.
        PluginReceiver.received = 0;
        // Registered on the host application, so a host broadcast of the plugin's PING action
        // reaches the plugin receiver once the main looper runs.
        PluginRegistry.registerReceivers(app);
        app.sendBroadcast(new Intent(PLUGIN + ".PING"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PluginReceiver.received);

        ProviderRegistry.installProviders();
        // Providers are grouped by the plugin's context; the first entry is the test plugin's
        // provider.
        List<ProviderInfo> providers = ProviderRegistry.providers.get(plugin.getPluginContext());
        assertEquals(PLUGIN + ".provider", providers.get(0).authority);
        // the host's proxy provider forwards to the plugin's
        android.net.Uri proxied = android.net.Uri.parse("content://com.obravan.gamesdk.iflex.provider/").buildUpon()
                .appendQueryParameter("uri", "content://" + PLUGIN + ".provider/item").build();
        // The proxy URI carries the plugin URI in its uri parameter. getType on the proxy
        // therefore returns the plugin provider's answer for the item segment.
        assertEquals("vnd.testplugin/item", app.getContentResolver().getType(proxied));
    }

    @Test
    public void dexElementHoldsThePluginsApk() throws Exception {
        File apk = tmp.newFile("plugin.apk");
        // Builds the platform's DexPathList element for a file; an empty file is enough, since
        // only the element's type and path are checked.
        Object element = IflexUtils.makeDexElement(apk, false, null);
        assertEquals("dalvik.system.DexPathList$Element", element.getClass().getName());
        assertEquals(apk, ReflectionHelpers.getField(element, "path"));
    }

    @Test
    public void activityManagerCallsForPluginServicesGoToTheDelegate() throws Throwable {
        loadTestPlugin();
        final java.util.List<String> forwarded = new java.util.ArrayList<>();
        // A dynamic proxy of IActivityManager records the name of every call that reaches it and
        // returns null, so any forwarding can be seen.
        android.app.IActivityManager system = (android.app.IActivityManager) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{android.app.IActivityManager.class},
                (proxy, method, args) -> {
                    forwarded.add(method.getName());
                    return null;
                });
        ActivityManagerProxy amp = new com.iqiyi.iflex.proxy.ActivityManagerProxy(system);
        java.lang.reflect.Method startService = null;
        // If several overloads exist, the last method named startService is the one used.
        for (java.lang.reflect.Method m : android.app.IActivityManager.class.getMethods()) {
            if (m.getName().equals("startService")) {
                startService = m;
            }
        }
        Class<?>[] types = startService.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            // Primitive parameters get false or 0 so the reflective invoke can unbox them; every
            // other argument stays null.
            args[i] = types[i] == boolean.class ? Boolean.FALSE : types[i] == int.class ? Integer.valueOf(0) : null;
        }
        // Plugin components report the host's package, as the system sees them.
        args[1] = new Intent().setComponent(new ComponentName(app.getPackageName(), PluginService.class.getName()));
        // A host-package component naming a plugin service is answered by the proxy itself with
        // the LocalService component, and the system manager is not called.
        ComponentName delegate = (ComponentName) amp.invoke(null, startService, args);
        assertTrue(forwarded.toString(), forwarded.isEmpty());
        assertEquals(LocalService.class.getName(), delegate.getClassName());

        // A component of another package is passed through, so the recorder sees startService.
        args[1] = new Intent().setComponent(new ComponentName("com.other", "com.other.Service"));
        amp.invoke(null, startService, args);
        assertEquals("startService", forwarded.get(0));
    }

    @Test
    public void remoteServiceMarksItsProcess() {
        // The remote flag starts unset and is set by the remote service's first start command.
        assertFalse(IflexUtils.isRemoteServiceStarted());
        RemoteService remote = Robolectric.buildService(RemoteService.class).create().get();
        remote.onStartCommand(new Intent(), 0, 1);
        assertTrue(IflexUtils.isRemoteServiceStarted());
        // Resets the process-wide flag so later tests see a non-remote process.
        IflexUtils.setRemote(false);
    }
}
