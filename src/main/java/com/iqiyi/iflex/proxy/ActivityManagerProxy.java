/*
 * Intercepts every call made through the IActivityManager interface by wrapping the real manager
 * in a dynamic proxy built by createProxy, with invoke dispatching on the method name. Service
 * start, stop, bind and unbind requests whose intent resolves through iFlex to a plugin service
 * become startService calls on the host's LocalService or RemoteService delegate. Each such call
 * carries the original intent under "target" and a numeric "command". Requests that do not resolve
 * are forwarded to the real manager unchanged. Intent-sender and pending-transition calls have
 * their arguments rewritten in place before forwarding. The wrapped manager is the only state, and
 * it is replaced when the system-side binder dies.
 */
package com.iqiyi.iflex.proxy;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.iqiyi.iflex.LocalService;
import com.iqiyi.iflex.RemoteService;
import com.iqiyi.iflex.util.IflexUtils;
import com.iqiyi.iflex.iFlex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityManagerProxy implements InvocationHandler
{
    /**
     * The real manager that every forwarded call goes to; invoke swaps it for a freshly looked-up
     * one after a DeadObjectException, so it is not final.
     */
    private IActivityManager activityManager;

    static public IActivityManager createProxy(IActivityManager activityManager)
    {
        // The proxy implements only IActivityManager and is defined in the class loader of the
        // wrapped object's class; the handler instance holds that object.
        Object proxy = Proxy.newProxyInstance(activityManager.getClass().getClassLoader(), new Class[]{IActivityManager.class}, new ActivityManagerProxy(activityManager));
        return (IActivityManager)proxy;
    }

    public ActivityManagerProxy(IActivityManager activityManager)
    {
        this.activityManager = activityManager;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        // Each hooked branch returns directly on success; if its handling throws, the error is
        // only logged and control falls through to the plain forwarding call below, so a failed
        // redirection still reaches the real manager.
        if ("startService".equals(method.getName()))
        {
            try
            {
                return startService(proxy, method, args);
            }
            catch (Throwable e)
            {
                Log.e("iFlex.AMProxy", "Start service error", e);
            }
        }
        else if ("stopService".equals(method.getName()))
        {
            try
            {
                return stopService(proxy, method, args);
            }
            catch (Throwable e)
            {
                Log.e("iFlex.AMProxy", "Stop Service error", e);
            }
        }
        else if ("stopServiceToken".equals(method.getName()))
        {
            try
            {
                return stopServiceToken(proxy, method, args);
            }
            catch (Throwable throwable)
            {
                Log.e("iFlex.AMProxy", "Stop service token error", throwable);
            }
        }
        else if ("bindService".equals(method.getName()))
        {
            try
            {
                return bindService(proxy, method, args);
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        else if ("unbindService".equals(method.getName()))
        {
            try
            {
                return unbindService(proxy, method, args);
            }
            catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
        else if ("getIntentSender".equals(method.getName()))
        {
            try
            {
                // These two hooks only edit args in place and return nothing, so the forwarding
                // call below runs with the rewritten arguments.
                redirectIntentSender(method, args);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else if ("overridePendingTransition".equals(method.getName()))
        {
            try
            {
                redirectPendingTransition(method, args);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }

        try
        {
            // Default implementation, just invoke the same method with the same parameters
            return method.invoke(activityManager, args);
        }
        catch (Throwable e)
        {
            // Method.invoke wraps the manager's exception in an InvocationTargetException, so the
            // real failure is its cause.
            Throwable cause = e.getCause();
            if (cause != null && cause instanceof DeadObjectException)
            {
                // Looking up the "activity" service again and rewrapping it lets later calls
                // through this proxy reach a live binder, while the current call still fails.
                IBinder binder = ServiceManager.getService("activity");
                if (binder != null)
                {
                    activityManager = ActivityManagerNative.asInterface(binder);
                }
            }

            Throwable e2 = e;
            // Walks the cause chain and rethrows the first RemoteException found, which the
            // interface methods declare; if none is found, the unwrapped cause is thrown, or the
            // original exception when it had no cause.
            while (!(e2 instanceof RemoteException))
            {
                e2 = e2.getCause();
                if (e2 == null)
                {
                    throw cause != null ? cause : e;
                }
            }
            throw e2;
        }
    }

    private Object startService(Object proxy, Method method, Object[] args)
    {
        // The intent is read from argument index 1; a ResolveInfo with a serviceInfo from
        // resolveService marks it as a plugin service.
        Intent intent = (Intent)args[1];
        ResolveInfo info = iFlex.resolveService(intent, 0);
        if (info != null && info.serviceInfo != null)
        {
            // Command 1 asks the delegate to start the target; the delegate's ComponentName is
            // returned in place of the manager's result.
            return startDelegateService(intent, info.serviceInfo, null, 1);
        }
        else
        {
            try
            {
                return method.invoke(activityManager, args);
            }
            catch (Throwable e)
            {
                throw sneakyThrow(e);
            }
        }
    }

    private Object stopService(Object proxy, Method method, Object[] args)
    {
        Intent intent = (Intent)args[1];
        ResolveInfo info = iFlex.resolveService(intent, 0);
        if (info != null && info.serviceInfo != null)
        {
            startDelegateService(intent, info.serviceInfo, null, 2);
            // Stop is handed to the delegate with command 2 and reported as 1 without waiting for
            // any outcome.
            return 1;
        }
        else
        {
            try
            {
                return method.invoke(activityManager, args);
            }
            catch (Throwable e)
            {
                throw sneakyThrow(e);
            }
        }
    }

    private Object stopServiceToken(Object proxy, Method method, Object[] args)
    {
        // Only a ComponentName is passed here, so an intent carrying just that component is built
        // for resolution.
        ComponentName componentName = (ComponentName)args[0];
        Intent intent = new Intent().setComponent(componentName);
        ResolveInfo info = iFlex.resolveService(intent, 0);
        if (info != null && info.serviceInfo != null)
        {
            startDelegateService(intent, info.serviceInfo, null, 2);
            return true;
        }
        else
        {
            try
            {
                return method.invoke(activityManager, args);
            }
            catch (Throwable e)
            {
                throw sneakyThrow(e);
            }
        }
    }

    private Object bindService(Object proxy, Method method, Object[] args)
    {
        // The intent is at index 2 and the caller's connection binder is at index 4. For a plugin
        // service the binder goes into an extra bundle under the service connection key, is sent
        // with command 3, and 1 is returned at once.
        Intent intent = (Intent)args[2];
        IBinder connBinder = (IBinder)args[4];

        ResolveInfo info = iFlex.resolveService(intent, 0);
        if (info != null && info.serviceInfo != null)
        {
            Bundle extraBundle = new Bundle();
            IflexUtils.putBinder(extraBundle, "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION", connBinder);
            startDelegateService(intent, info.serviceInfo, extraBundle, 3);
            return 1;
        }
        else
        {
            try
            {
                return method.invoke(activityManager, args);
            }
            catch (Throwable e)
            {
                throw sneakyThrow(e);
            }
        }
    }

    private Object unbindService(Object proxy, Method method, Object[] args)
    {
        IBinder connBinder = (IBinder)args[0];

        // Unbinding has no intent, so the connection binder is the only key. The local delegate is
        // told to unbind only when the service manager knows this connection. The remote delegate
        // is told whenever it has been started, so both may receive the request.
        boolean isLocal = iFlex.getServiceManager().hasServiceConnection(connBinder);
        Bundle extraBundle = new Bundle();
        IflexUtils.putBinder(extraBundle, "IFLEX_BUNDLE_KEY_SERVICE_CONNECTION", connBinder);

        if (isLocal)
        {
            // unbind through the local delegate service
            startDelegateServiceForUnbind(extraBundle, true);
        }

        if (IflexUtils.isRemoteServiceStarted())
        {
            // unbind through the remote delegate service as well
            startDelegateServiceForUnbind(extraBundle, false);
        }

        // The real unbind is always forwarded as well, whether or not a delegate was notified.
        try
        {
            return method.invoke(activityManager, args);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    private ComponentName startDelegateService(Intent intent, ServiceInfo serviceInfo, Bundle extraBundle, int command)
    {
        Intent delegateIntent = createDelegateIntent(intent, serviceInfo, extraBundle, command);
        Context context = iFlex.getContext();
        ComponentName cn = context.startService(delegateIntent);
        return cn;
    }

    private ComponentName startDelegateServiceForUnbind(Bundle extraBundle, boolean isLocal)
    {
        Log.d("iFlex.AMProxy", "startDelegateServiceForUnbind: isLocal:" + isLocal);

        Intent delegateIntent = createUnbindIntent(extraBundle, isLocal);
        Context context = iFlex.getContext();
        ComponentName cn = context.startService(delegateIntent);
        return cn;
    }

    private Intent createDelegateIntent(Intent intent, ServiceInfo serviceInfo, Bundle extraBundle, int command)
    {
        // The caller's intent is made explicit for the resolved plugin component; this changes the
        // Intent object that was passed in.
        if (serviceInfo != null && intent != null)
        {
            ComponentName componentName = new ComponentName(serviceInfo.packageName, serviceInfo.name);
            intent.setComponent(componentName);
        }

        if (serviceInfo == null)
        {
            throw new IllegalStateException("Do not allow a null serviceInfo.");
        }

        // The resolved service decides which host delegate class receives the request.
        boolean isLocal = IflexUtils.isLocalService(serviceInfo);
        Class<?> serviceClazz = isLocal ? LocalService.class : RemoteService.class;

        Intent delegateIntent = new Intent();
        delegateIntent.setClass(iFlex.getContext(), serviceClazz);
        delegateIntent.putExtra("target", intent);
        delegateIntent.putExtra("command", command);
        if (extraBundle != null)
        {
            delegateIntent.putExtras(extraBundle);
        }
        return delegateIntent;
    }

    private Intent createUnbindIntent(Bundle extraBundle, boolean isLocal)
    {
        Class<?> serviceClazz = isLocal ? LocalService.class : RemoteService.class;
        Intent delegateIntent = new Intent();
        delegateIntent.setClass(iFlex.getContext(), serviceClazz);
        // Command 4 is the unbind request; no target intent is attached, only the connection
        // extras.
        delegateIntent.putExtra("command", 4);
        if (extraBundle != null)
        {
            delegateIntent.putExtras(extraBundle);
        }
        return delegateIntent;
    }

    private void redirectIntentSender(Method method, Object[] args)
    {
        // create the intent sender on behalf of the host package
        Context context = iFlex.getContext();
        args[1] = context.getPackageName();

        // plugin service intents are replaced by intents for the delegate service
        Intent[] iar = (Intent[])args[5];
        // Only the first intent of the array at index 5 is checked and replaced; a null or empty
        // array throws here, which invoke logs before forwarding the call anyway.
        Intent intent = iar[0];

        // For service senders a plugin target becomes a delegate intent with command 1, so firing
        // the pending intent starts the delegate instead of the plugin component.
        if ((Integer)args[0] == ActivityManager.INTENT_SENDER_SERVICE)
        {
            ResolveInfo info = iFlex.resolveService(intent, 0);
            if (info != null && info.serviceInfo != null)
            {
                Intent delegateIntent = createDelegateIntent(intent, info.serviceInfo, null, 1);
                iar[0] = delegateIntent;
            }
        }
    }

    private void redirectPendingTransition(Method method, Object[] args)
    {
        // use the host package name for the transition
        Context context = iFlex.getContext();
        args[1] = context.getPackageName();
    }

    /**
     * Rethrows any Throwable without declaring it: the cast to the type variable T is erased, so
     * checked exceptions from Method.invoke escape these helpers unchanged. The RuntimeException
     * return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T)t;
    }
}
