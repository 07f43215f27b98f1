/*
 * Runs plugin Service classes inside the host process: it loads each class from the plugin's class
 * loader, attaches it by reflection and calls its lifecycle callbacks directly. Live records are
 * keyed by component in services, and each has a start counter in startCounts. serviceConnections
 * maps each client connection binder to the components it has bound. Start and bind both go
 * through createService, which reuses an existing record or creates and registers a new one. Stop
 * and unbind clear the started or bound flag and then call destroyService, which removes the
 * record and calls onDestroy only once neither flag is set.
 */
package com.iqiyi.iflex;

import android.app.ActivityThread;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IApplicationThread;
import android.app.IServiceConnection;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.util.ReflectUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务管理器
 * 创建，销毁，绑定，解绑定等服务状态转换时起到承前启后作用
 * 干活的工人为Service.java
 */

public class ServiceManager2 {
    private static final String TAG = "iFlex.ServiceManager";

    /**
     * An entry exists from attachService until destroyService removes it, so an entry here means
     * onCreate has run and onDestroy has not.
     */
    private ArrayMap<ComponentName, ServiceRecord> services = new ArrayMap<>();
    /**
     * Holds the counter that supplies the startId for onStartCommand; putService creates it at 0
     * together with its record and removeService drops it with the record.
     */
    private ArrayMap<ServiceRecord, AtomicInteger> startCounts = new ArrayMap<>();

    /**
     * 客户端连接的IBinder -> (插件服务组件 -> 绑定记录)
     */
    private final ArrayMap<IBinder,
            ArrayMap<ComponentName, IntentBindRecord>> serviceConnections = new ArrayMap<>();

    /**
     * A null binder is treated as having no connection, so unbindService then does nothing.
     */
    public boolean hasServiceConnection(IBinder clientBinder) {
        if (clientBinder == null) {
            return false;
        }
        return serviceConnections.containsKey(clientBinder);
    }

    // ---------------Service操作API----------------

    /**
     * 创建Service，调用Service.onStartCommand()
     */
    void startService(ComponentName component, Intent intent, PluginApk apk) {
        // createService returns the existing record, a new record whose onCreate has already run,
        // or null on bad input or a load failure, in which case the start request is dropped.
        ServiceRecord r = createService(apk, component);
        if (r == null) {
            return;
        }
        if (!r.isStarted()) {
            r.setStarted(true);
        }
        // The startId comes from the record's counter, so the first start passes 0 and the second
        // passes 1; a record created again after destruction starts again from 0. The flags
        // argument is always 0.
        r.service.onStartCommand(intent, 0, startCounts.get(r).getAndIncrement());
    }

    /**
     * 停止, 未绑定时调用Service.onDestroy()
     * @param component
     */
    void stopService(ComponentName component) {
        ServiceRecord service = services.get(component);
        if (service == null) {
            Log.e(TAG, "handleStopService: error: " + component + " not found.");
            return;
        }

        // Clearing only the started flag means destroyService tears the service down now only if
        // no binding still keeps it bound; otherwise it lives until the last client unbinds.
        if (service.isStarted()) {
            service.setStarted(false);
        }
        destroyService(service);
    }

    /**
     * @param component
     * @param apk
     * @param proxy intent for stubService
     * @param actual intent for actual client
     *
     * 绑定流程:
     * 1. 通过createService加载插件组件服务，执行onCreate()
     * 2. addServiceConnection()记录客户端连接
     * 3. 首次连接时调用onBind()
     * 4. 调用客户端IServiceConnection.connected()，传入插件组件的Component和Binder引用
     */
    void bindService(ComponentName component, Intent proxy, Intent actual, PluginApk apk) {
        ServiceRecord sr = createService(apk, component);
        if (sr == null) {
            return;
        }

        // The client's connection binder is read from the proxy intent's extras, while the actual
        // intent is what onBind receives and what the binding record keeps.
        connectService(sr, actual, proxy.getExtras(), component);
    }

    /**
     * 解除绑定，Service.onUnbind()
     * @param intent
     */
    void unbindService(Intent intent) {
        // Unbinding is per client, not per component: removing the client binder ends all of its
        // bindings, across every component it bound.
        IBinder clientBinder = IflexUtils.getBinder(intent.getExtras(), "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION");
        if (hasServiceConnection(clientBinder)) {
            removeServiceConnection(clientBinder);

        }
    }

    private void putService(ComponentName name, ServiceRecord r) {
        // Both maps are updated under the same lock, so a record is never registered without its
        // counter.
        synchronized (services) {
            services.put(name, r);
            startCounts.put(r, new AtomicInteger(0));
        }
    }

    private ServiceRecord removeService(ComponentName name) {
        synchronized (services) {
            ServiceRecord record = services.remove(name);
            startCounts.remove(record);
            return record;
        }
    }

    boolean hasService(ComponentName component) {
        return services.containsKey(component);
    }

    /**
     *
     * @param connection pseudo-IBinder specially for client component
     * @param target intent for actual target component
     * @param component
     * @return true if a new connection was added and the service has not been connected yet
     */
    private boolean addServiceConnection(IBinder connection, Intent target, ComponentName component) {
        Log.d(TAG, "addServiceConnection");
        if (connection == null || target == null || component == null) {
            Log.e(TAG, "addServiceConnection: error: Params cannot be null!");
            return false;
        }

        // Each client binder gets its own component map, which is created on its first binding.
        ArrayMap<ComponentName, IntentBindRecord> recordList =
                serviceConnections.get(connection);
                if (recordList == null) {
                    recordList = new ArrayMap<>();
                    serviceConnections.put(connection, recordList);
        }

        // A second bind of the same component by the same client is ignored and returns false, so
        // onBind is not called again and connectService delivers the cached binder.
        if (recordList.get(component) != null) {
            Log.d(TAG, "addServiceConnection: bind connection already exists: component: "+component+", clientBinder: " + connection);
            return false;
        }

        // bindService always calls createService first, so a missing record here means the two
        // maps have gone out of step.
        ServiceRecord r = services.get(component);
        if (r == null) {
            throw new IllegalStateException("addServiceConnection failed! Service must be created before.");
        }

        // Each service keeps one IntentBindRecord, built from the first client's intent. Later
        // clients only add their binder to it, and every client's map stores a reference to that
        // same shared record.
        r.addBinding(component,
                target, connection);
        recordList.put(component, r.bindRecord);
        Log.d(TAG, "addServiceConnection: bind connection added success: component: "+component+", clientBinder: " + connection);
        dumpState();
        // Returns true while no binder has been cached by tryBind, so onBind runs for each new
        // client until it returns a non-null binder; after that, new clients reuse the cached one.
        return !r.bindRecord.connected;
    }

    private boolean removeServiceConnection(IBinder clientBinder) {
        Log.d(TAG, "removeServiceConnection");
        if (clientBinder == null) {
            Log.e(TAG, "removeServiceConnection: error: Params cannot be null!");
            return false;
        }

        ArrayMap<ComponentName, IntentBindRecord> recordMap =
                serviceConnections.remove(clientBinder);
        if (recordMap == null) {
            Log.e(TAG, "removeServiceConnection: error: " + clientBinder + " not exits in mServiceConnections");
        } else {
            // For each component this client had bound, the client is taken off the shared record;
            // if it was the last client, the service is unbound and possibly destroyed.
            for (IntentBindRecord bindRecord : recordMap.values()) {
                ServiceRecord service = services.get(bindRecord.component);
                boolean last = service.bindRecord.removeClient(clientBinder);
                if (last) {
                    unbindRecord(service);
                }
            }
        }
        dumpState();
        return true;
    }

    /**
     *
     * @param r the service whose last client was removed
     */
    private void unbindRecord(ServiceRecord r) {
        Service service = r.service;
        Intent intentSaved = r.bindRecord.intent.getIntent();
        // onUnbind runs once per bound period, with the intent saved from the first binding; its
        // result is stored in doRebind.
        if (r.bindRecord.bound) {
            r.bindRecord.bound = false;
            boolean doRebind = service.onUnbind(intentSaved);
            r.bindRecord.doRebind = doRebind;
        }
        // Clearing the service-level bound flag lets destroyService go ahead when the service was
        // never started or has already been stopped.
        if (r.isBound()) {
            r.setBound(false);
        }

        // start -> unbind -> need manual destroy
        // bind -> unbind -> need auto destroy
        destroyService(r);
    }


    private void destroyService(ServiceRecord r) {
        if (r == null) {
            Log.e(TAG, "handleDestroy: error: " + r + " not found.");
        }
        // A service that is still started or still bound stays alive. It is destroyed only once
        // both flags are cleared, by stopService and/or by the last unbind.
        if (r.isStarted() || r.isBound()) {
            return;
        }
        // The record is removed before onDestroy runs, so a later start or bind creates a fresh
        // instance even if onDestroy throws; such an exception is logged and swallowed.
        removeService(r.name);

        try {

            r.service.onDestroy();
        } catch (Exception e) {
            Log.e(TAG, "Unable to stop service " + r.name + ": " + e.toString());
        }
    }


    private void connectService(ServiceRecord r, Intent target, Bundle extras, ComponentName component) {

        try {
            // The same connection binder is the key in serviceConnections and, once wrapped as
            // IServiceConnection, the channel that receives the result.
            final IBinder clientBinder = IflexUtils.getBinder(extras, "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION");
            boolean connected = addServiceConnection(clientBinder, target, component);

            IBinder serviceBinder = null;  // 为实现onBind()方法返回的IBinder
            // Here "connected" means a new client for which onBind still has to run.
            if (connected) {
                if (!r.bindRecord.bound) {
                    r.bindRecord.bound = true;
                }
                Service service = r.service;
                serviceBinder = service.onBind(target);
                IntentBindRecord intentBindRecord = services.get(component).bindRecord;
                if (intentBindRecord == null) {
                    throw new IllegalStateException("IntentBindRecord cannot be null after addServiceConnection.");
                }
                // tryBind caches the result only when no binder is cached yet and the result is
                // non-null.
                intentBindRecord.tryBind(serviceBinder);
            }

            if (!r.isBound()) {
                r.setBound(true);
            }

            // When onBind was skipped, the binder cached from an earlier client is delivered; it
            // is null if onBind has never returned one.
            if (serviceBinder == null) {
                serviceBinder = r.bindRecord.binder;
            }
            IServiceConnection conn = IServiceConnection.Stub.asInterface(
                    clientBinder);
            // On O and later the three-argument connected is called with false; below O the
            // two-argument form is invoked by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                conn.connected(component, serviceBinder, false);
            } else {
                ReflectUtils.invokeMethod(conn.getClass(), "connected", conn,
                        new Class[]{ComponentName.class, IBinder.class},
                        new Object[] {component, serviceBinder});
            }
        } catch (Exception e) {
            // Any failure during binding, including reflection or remote-call errors, is printed
            // and swallowed, so the client may never receive connected.
            e.printStackTrace();
        }
    }

    /**
     *
     * @param apk 加载插件组件所需信息
     * @param component 插件组件对应的Component
     */
    private ServiceRecord createService(PluginApk apk, ComponentName component) {
        ServiceRecord r = null;
        if (apk == null) {
            Log.e(TAG, "create: error: pluginApk is null");
            return null;
        }
        if (component == null) {
            Log.e(TAG, "create: error: component is null");
            return null;
        }

        // Existing records are reused, so a service that is both started and bound shares one
        // instance and onCreate runs only once.
        if (hasService(component)) {
            r = services.get(component);
        } else {
            try {
                // The class is instantiated through its no-argument constructor from the plugin
                // class loader; any Throwable here or in attachService is printed and null is
                // returned.
                Service service = (Service) apk.getClassLoader().loadClass(component.getClassName()).newInstance();
                r = attachService(service, apk, component);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * 通过反射调用Service.attach()，随后调用onCreate()
     */
    private ServiceRecord attachService(Service service, PluginApk apk, ComponentName component) {
        ActivityThread activityThread = IflexUtils.currentActivityThread();
        IApplicationThread app = activityThread.getApplicationThread();
        Application aapApplication = apk.getApplication();
        IBinder token = app.asBinder();
        IActivityManager mActivityManager = iFlex.getActivityManager();
        // attach is invoked reflectively with the host context, the current ActivityThread, the
        // class name, the application thread's binder as token, the plugin's Application and the
        // activity manager, and it must run before onCreate.
        ReflectUtils.callMethod(service.getClass(), "attach", service,
                new Class[]{Context.class,ActivityThread.class,String.class,IBinder.class,
                        Application.class,Object.class},
                iFlex.getContext(),activityThread, component.getClassName(), token, aapApplication, mActivityManager);
        service.onCreate();
        ServiceRecord record = new ServiceRecord(component, service);
        // The record is registered only after onCreate returns, so if onCreate throws,
        // createService returns null and nothing is recorded.
        putService(component, record);
        return record;
    }



    /**
     * ----------Data-----------*
     */

    final class IntentBindRecord {
        /**
         * Binders of the clients currently bound; set to null again when the last one is removed.
         */
        ArrayList<IBinder> clients;
        /**
         * Binder from the first non-null onBind result, stored once by tryBind and handed to every
         * later client.
         */
        IBinder binder;
        boolean connected;
        boolean hasClients;
        boolean doRebind;
        boolean bound;   // Original binding occurred.
        String stringName;      // caching of toString
        /** The component to connect in iFlex.*/
        final ComponentName component;
        /**
         * Built from the first client's intent and later passed to onUnbind.
         */
        final Intent.FilterComparison intent;

        IntentBindRecord(ComponentName component, Intent.FilterComparison intent) {
            this.component = component;
            this.intent = intent;
        }

        @Override
        public String toString() {
            // The string is built once and cached in stringName, so later calls return it without
            // rebuilding.
            if (stringName != null) {
                return stringName;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("IntentBindRecord{");
            sb.append(Integer.toHexString(System.identityHashCode(this)));
            sb.append(' ');
            if ((getFlags()& Context.BIND_AUTO_CREATE) != 0) {
                sb.append("CR ");
            }
            sb.append(component.toString());
            sb.append(':');
            if (intent != null) {
                intent.getIntent().toString();
            }
            sb.append('}');
            return stringName = sb.toString();
        }

        void addClient(IBinder clientBinder) {
            if (clientBinder == null) {
                return;
            }
            if (clients == null) {
                clients = new ArrayList<>();
            }
            // addServiceConnection rejects a repeat bind per client before reaching this point, so
            // a duplicate here means the client maps and this list disagree.
            if (clients.contains(clientBinder)) {
                throw new IllegalStateException("mServiceConnections does not sync with mServices!");
            }
            clients.add(clientBinder);
            if (clients.size() > 0) {
                hasClients = true;
            }
        }

        // only set once
        boolean tryBind(IBinder binder) {
            if (!connected && binder != null) {
                connected = true;
                this.binder = binder;
                return true;
            }
            return false;
        }

        /**
         * remove the client of the binding
         * @return the binding should destroy
         */
        boolean removeClient(IBinder clientBinder) {
            if (clientBinder == null) {
                return false;
            }
            if (clients == null) {
                Log.e(TAG, "removeClient: clients is null!");
                return false;
            }
            // Removing an unknown binder leaves the list unchanged; the result is true only when
            // the list ends up empty. With two clients, the first removal returns false and the
            // second returns true.
            if (clients.contains(clientBinder)) {
                clients.remove(clientBinder);
            }
            if (clients.size() <= 0) {
                clients = null;
                hasClients = false;
                return true;
            }
            return false;
        }

        /**
         * Always BIND_AUTO_CREATE, so toString always includes "CR ".
         */
        int getFlags() {
            return Context.BIND_AUTO_CREATE;
        }
    }

    /**
     * One record per live service instance; its started and bound flags decide when destroyService
     * may proceed, and bindRecord stays null until the first bind.
     */
    final class ServiceRecord {
        IntentBindRecord bindRecord;
        private boolean started;    // started
        private boolean bound;   // bound
        final ComponentName name; // name of class to start service for
        final Service service;  // the running service.

        public ServiceRecord(ComponentName name, Service service) {
            this.name = name;
            this.service = service;
        }

        public boolean isStarted() {
            return started;
        }

        public void setStarted(boolean started) {
            this.started = started;
        }

        public boolean isBound() {
            return bound;
        }

        public void setBound(boolean bound) {
            this.bound = bound;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ServiceRecord { ");
            sb.append(service == null ? "null" : service.getPackageName()
                    + "/" + service.getClass().getSimpleName());
            sb.append(" } ");
            sb.append(super.toString());
            return sb.toString();
        }

        /**
         * The binding record is created lazily from the first client's intent; later calls only
         * register their client binder on it.
         */
        void addBinding(ComponentName component, Intent intent, IBinder clientBinder) {
            if (bindRecord == null) {
                bindRecord = new IntentBindRecord(component,
                        new Intent.FilterComparison(intent));
            }
            bindRecord.addClient(clientBinder);
        }
    }

    /**
     * Logs both views, the client list of each service and the component list of each client, so a
     * mismatch between the two maps can be spotted in the debug log.
     */
    private void dumpState() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n==== ServiceConnection in ServiceRecord ====");
        if (services != null) {
            for (ComponentName component : services.keySet()) {
                sb.append("\n-> [").append(component.toString()).append("]:\n");
                IntentBindRecord bindRecord = services.get(component).bindRecord;
                if (bindRecord != null && bindRecord.clients != null && bindRecord.clients.size() > 0) {
                    sb.append(bindRecord.clients.toString());
                }
            }
        }
        sb.append("\n\n==== ServiceConnection in mServiceConnections ====");
        if (serviceConnections != null) {
            for (IBinder clientBinder : serviceConnections.keySet()) {
                sb.append("\n-> [").append(clientBinder.toString()).append("]:\n");
                ArrayMap<ComponentName, IntentBindRecord> connectionRecords =
                        serviceConnections.get(clientBinder);
                if (connectionRecords != null && connectionRecords.size() > 0) {
                    ArrayList<ComponentName> components =  new ArrayList<>();
                    components.addAll(connectionRecords.keySet());
                    sb.append(components.toString());
                }
            }
        }
        sb.append("\n\n");
        Log.d(TAG, sb.toString());
    }
}
