package com.obravan.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.service.GamePlatformService;
import com.obravan.server.GameServer;

import org.junit.rules.TemporaryFolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the device and the system do for the program under Robolectric: permissions the user
 * grants, mounted storage, the platform service's own process, time passing; and what reaches the
 * game's scripts.
 */
public final class GameTestSupport {

    private GameTestSupport() {
    }

    /** A temporary folder with the stand-in game server running on it (folder "served") for the test. */
    public static class ServerRule extends TemporaryFolder {
        /**
         * The fields are public so tests can read what the server received and write into the
         * folder it serves.
         */
        public GameServer server;
        public java.io.File served;

        @Override
        protected void before() throws Throwable {
            super.before();
            served = newFolder("served");
            // The server starts only after its folder exists, and after() stops it before the
            // folder is deleted.
            server = new GameServer(served);
        }

        @Override
        protected void after() {
            server.stop();
            super.after();
        }
    }

    /**
     * These are the permissions granted in prepareDevice and denied in LaunchTest.
     */
    static final String[] NECESSARY = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /** The user grants the necessary permissions; the storage is mounted with free space. */
    public static void prepareDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NECESSARY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are 1 << 20 blocks in all, with 1 << 19 of them free and available, so
        // half the storage is free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * The platform service runs in its own process, which Robolectric can't start: it is made
     * here, with iFlex set up as GamePlatform.initApplication does in that process. Robolectric has
     * no activity manager for iFlex to hook, and the game runs in this same JVM, so the
     * instrumentation that iFlex swaps in is put back.
     */
    public static void startPlatformService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object activityThread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
        // The instrumentation is read before iFlex.init, so it can be put back whatever iFlex
        // does.
        Object instrumentation = ReflectionHelpers.getField(activityThread, "mInstrumentation");
        try {
            iFlex.init(app);
        } catch (NullPointerException noActivityManager) {
            System.out.println("iFlex could not hook the activity manager: " + noActivityManager);
        }
        ReflectionHelpers.setField(activityThread, "mInstrumentation", instrumentation);
        Service service = Robolectric.buildService(GamePlatformService.class).create().get();
        // bindService for GamePlatformService now hands back this in-process binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GamePlatformService.class),
                service.onBind(new Intent(app, GamePlatformService.class)));
    }

    /** Runs the main looper for times * 100 ms, giving the program's own threads real time too. */
    public static void idle(int times) {
        for (int i = 0; i < times; i++) {
            try {
                // The sleep is 40 ms of real time for background threads, and then the looper
                // gains 100 ms of its own time, so idle(n) takes about 40n ms of wall time.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // The interrupt flag is kept, and the loop goes on.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds, 20 s of the program's time at most. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The condition is checked before each of at most 200 rounds, for 20 s of looper time, and
        // once more for the result.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        return condition.getAsBoolean();
    }

    /** The calls that reached the game's Lua scripts, as "function argument". */
    public static List<String> scriptCalls() {
        List<String> calls = new ArrayList<>();
        // The Lua bridge logs every call under this tag, which is the only record the tests read.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            if (item.msg.startsWith("callLuaGlobalFunctionWithString ")) {
                calls.add(item.msg.substring("callLuaGlobalFunctionWithString ".length()));
            }
        }
        return calls;
    }

    /** The argument of the last call of the script function, or null. */
    public static String lastScriptCall(String function) {
        String last = null;
        for (String call : scriptCalls()) {
            // The trailing space keeps one function name from matching another that starts with
            // it.
            if (call.startsWith(function + " ")) {
                // A later call overrides an earlier one, so the last one wins, and a call with no
                // argument gives "".
                last = call.substring(function.length() + 1);
            }
        }
        return last;
    }
}
