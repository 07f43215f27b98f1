/*
 * Exercises the crash reporter end to end under Robolectric, with a loopback HTTP server receiving
 * its log uploads and pingbacks. Before each test, setUp clears the reporter's static singletons,
 * starts the server, points both upload URLs at it, fills the shared crash parameters and only
 * then calls Bingo's init, so every test starts from one fresh initialization. The server thread
 * appends each request to a shared list that tests poll through idleUntil and got. Tests cover
 * Java crashes, ANR traces parsing, pingback queueing and parameter encoding.
 */
package com.iqiyi.game.bingo;

import static com.obravan.app.GameTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.AnrHandler;
import com.iqiyi.game.bingo.crashreporter.JavaThreadCrashHandler;
import com.iqiyi.game.bingo.crashreporter.TracesItem;
import com.iqiyi.game.bingo.crashreporter.TracesParser;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.pingback.BingoPingBack;
import com.iqiyi.game.bingo.pingback.StringUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/** The crash reporter as the platform starts it, with its collector and pingback on a local server. */
@RunWith(RobolectricTestRunner.class)
public class BingoTest {
    /**
     * A fresh folder per test holds the traces files and is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer collector;
    /**
     * Written by the server's handler thread and read by the test thread, so every access
     * synchronizes on the list itself.
     */
    private final List<String> received = new ArrayList<>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every listed name is tried on every class, and a field a class lacks throws and is
        // skipped, so state left by an earlier test's init is cleared before this test's init
        // runs.
        for (Class<?> c : new Class<?>[]{Bingo.class, JavaThreadCrashHandler.class, AnrHandler.class, StorageConfigMgr.class, BingoPingBack.class}) {
            for (String field : new String[]{"mInstance", "instance", "sInstance", "bingoPingBack"}) {
                try {
                    ReflectionHelpers.setStaticField(c, field, null);
                } catch (Exception ignored) {
                }
            }
        }
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        collector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collector.createContext("/", ex -> {
            byte[] body;
            // Gzip bodies are inflated so the recorded text is plain and substrings such as
            // exception messages can be matched.
            try (InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            synchronized (received) {
                // Each entry is "URI body", so got can match text in either the query string or
                // the posted body.
                received.add(ex.getRequestURI() + " " + new String(body, "UTF-8"));
            }
            // Paths under /portal/ get an HTML reply instead of the JSON success code, which the
            // queueing test relies on.
            byte[] reply = (ex.getRequestURI().getPath().startsWith("/portal/") ? "<html>" : "{\"code\":\"A00000\"}").getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        collector.start();
        String base = "http://127.0.0.1:" + collector.getAddress().getPort();
        // These static URLs are set on every setUp, after the server has its port and before init.
        LogUploadControl.UPLOAD_URL = base + "/naja/log/collect_log";
        BingoPingBack.POSTURLMSG = base + "/v5/yx/";
        CrashReportParams.getInstance().setGame_id2("1001").setQiyi_id("q1").setQd_source("src")
                .setSdk_mver("9.1.0").setProduct_type("game");
        Bingo.getInstance().init(app);
    }

    @After
    public void tearDown() {
        // Stopping with 0 closes the server at once, without waiting for open exchanges.
        collector.stop(0);
    }

    /**
     * True once any recorded request contains the text; it takes the same lock as the handler.
     */
    private boolean got(String text) {
        synchronized (received) {
            return received.stream().anyMatch(r -> r.contains(text));
        }
    }

    @Test
    public void startsWithTheAppsIdentityAndCatchesCrashes() {
        assertEquals(app.getPackageName(), CrashReportParams.getInstance().getPackageName());
        assertEquals(app.getPackageName(), CrashReportParams.getInstance().getProcessName());
        // Init installs the crash handler as the process-wide default.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof JavaThreadCrashHandler);
    }

    @Test
    public void javaCrashIsReportedUploadedAndPingedBack() {
        // Calling the handler directly records the crash without throwing on a thread, and should
        // leave exactly one "_to_upload" file.
        JavaThreadCrashHandler.getInstance().handleException(new IllegalStateException("boom"));
        File[] pending = new File(StorageConfigMgr.getInstance().getBingoUploadDir()).listFiles((d, n) -> n.contains("_to_upload"));
        assertEquals(1, pending.length);
        // Uploading is asynchronous, so the test waits for the request and then for the pending
        // file to be removed.
        LogUploadControl.postRemainedCrashFiles();
        assertTrue(idleUntil(() -> got("/naja/log/collect_log")));
        assertTrue(got("IllegalStateException: boom"));
        assertTrue(got("\"bugType\":\"java_crash\""));
        assertTrue(idleUntil(() -> !pending[0].exists()));

        // The crash recorded above is sent again as a pingback whose query carries bug_type.
        BingoPingBack.getInstance().addBasicCrashParams(app).resendPreviousPingback();
        assertTrue(idleUntil(() -> got("/v5/yx/yxfc?")));
        assertTrue(got("bug_type=java_crash"));
    }

    @Test
    public void anrIsTakenFromTheTracesFile() throws Exception {
        File traces = tmp.newFile("traces.txt");
        // One traces block: a pid header, a Cmd line naming this app, a blocked main thread with
        // two frames, then a second thread.
        Files.write(traces.toPath(), ("\n----- pid 1234 at 2026-12-14 10:00:00 -----\nCmd line: " + app.getPackageName()
                + "\n\n\"main\" prio=5 tid=1 Blocked\n  at com.game.Main.lock(Main.java:10)\n  at com.game.Main.run(Main.java:5)\n\n"
                + "\"Thread-2\" prio=5 tid=2 Runnable\n----- end 1234 -----\n").getBytes());
        TracesItem item = TracesParser.parse(traces.getPath());
        assertEquals(Integer.valueOf(1234), item.getPid());
        assertEquals(app.getPackageName(), item.getApp());
        assertEquals("Blocked", item.getState());
        assertTrue(item.getStack().contains("Main.lock"));
        // Only the main thread's frames make up the stack; the following thread is cut off.
        assertFalse(item.getStack().contains("Thread-2"));
        assertNull(TracesParser.parse(tmp.newFile("empty.txt").getPath()));

        // another app's ANR in the shared file is not this app's
        File other = tmp.newFile("other.txt");
        // The same text with the package name swapped gives an ANR belonging to another app.
        Files.write(other.toPath(), new String(Files.readAllBytes(traces.toPath())).replace(app.getPackageName(), "com.other.app").getBytes());
        // handleTraceFile is private and is reached by reflection, here with an empty string as
        // its second argument.
        ReflectionHelpers.callInstanceMethod(AnrHandler.getInstance(), "handleTraceFile",
                ReflectionHelpers.ClassParameter.from(File.class, other), ReflectionHelpers.ClassParameter.from(String.class, ""));
        File uploads = new File(StorageConfigMgr.getInstance().getBingoUploadDir());
        assertEquals(0, uploads.listFiles((d, n) -> n.contains(".anr")).length);

        ReflectionHelpers.callInstanceMethod(AnrHandler.getInstance(), "handleTraceFile",
                ReflectionHelpers.ClassParameter.from(File.class, traces), ReflectionHelpers.ClassParameter.from(String.class, ""));
        File[] anr = uploads.listFiles((d, n) -> n.contains(".anr"));
        assertTrue(anr.length >= 1);
    }

    @Test
    public void pingbackAnsweredWithoutJsonStaysQueued() {
        // Sending to /portal/ makes the server reply with HTML, which carries no success code.
        BingoPingBack.POSTURLMSG = BingoPingBack.POSTURLMSG.replace("/v5/yx/", "/portal/");
        Map<String, String> params = new HashMap<>();
        params.put("bug_type", "portal_reply");
        BingoPingBack.getInstance().addBasicCrashParams(app).addOtherParams(params).postPingBack();
        assertTrue(idleUntil(() -> got("bug_type=portal_reply")));
        // The static queue must still hold the parameters after the request went out.
        java.util.LinkedList<Map<String, String>> queued = ReflectionHelpers.getStaticField(BingoPingBack.class, "linkedList");
        assertTrue(idleUntil(() -> queued.contains(params)));
    }

    @Test
    public void pingbackParamsRoundTripWithoutNulls() {
        Map<String, String> params = new HashMap<>();
        // A space in the key and "=" and "&" in the value must survive the encode and decode round
        // trip; the null value comes back as an empty string.
        params.put("a b", "x=y&z");
        params.put("empty", null);
        Map<String, String> back = StringUtil.transStringToMap(StringUtil.transMapToString(params));
        assertEquals("x=y&z", back.get("a b"));
        assertEquals("", back.get("empty"));
        // The encoded form must not contain the ∑ character.
        assertFalse(StringUtil.transMapToString(params).contains("∑"));
        assertFalse(CrashReportParams.getInstance().getCurParamMap().containsValue(null));
    }
}
