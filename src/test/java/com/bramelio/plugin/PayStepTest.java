/*
 * Runs PayAsyncTask steps against a local HTTP server on a free port, and setUp points
 * PayConstants.serverUrl at that server. The server picks its reply from the request body. run
 * waits on the loopers until the task's callback has delivered a PayResult. pendingM2 is shared
 * between the handler and one test, and counts how often order M2 is answered as pending.
 */
package com.bramelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bramelio.plugin.core.callback.ResultCallback;
import com.bramelio.plugin.pay.task.PayAsyncTask;
import com.bramelio.plugin.pay.task.model.PayResult;
import com.bramelio.plugin.state.PayConstants;
import com.bramelio.plugin.utils.PluginTools;
import com.obravan.app.GameTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.HashMap;

/** The payment plugin's steps against a local payment server. */
@RunWith(RobolectricTestRunner.class)
public class PayStepTest {
    private HttpServer server;
    /** Queries of order M2 that are answered pending before it is paid. */
    private int pendingM2 = 1;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back at the
        // end of setUp.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // Rules are tried in order, so a B002 body never reaches the M2 rule. Because && stops
            // first, the counter is decremented only when the body names M2; the comparison uses
            // the value from before the decrement.
            String reply = body.contains("funcode=B002")
                    ? "responseCode=A001&nowPayOrderNo=N1&tn=scan%20ok"
                    : body.contains("mhtOrderNo=M2") && pendingM2-- > 0 ? "responseCode=A000&transStatus=A003&mhtOrderNo=M2"
                    : body.contains("funcode=MQ002") ? "responseCode=A000&transStatus=A001&mhtOrderNo=M1"
                    : "responseCode=A001&nowPayOrderNo=N1&appId=app1&orderSysReserveSign=sig";
            byte[] bytes = reply.getBytes("UTF-8");
            // Declaring exactly the byte count lets the client read the whole reply and stop.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        PayConstants.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/pay";
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once, so each test's server gives up its port.
        server.stop(0);
    }

    private PayResult run(int step, String... params) {
        // One-element array, so the anonymous callback can hand its result out of its scope.
        final PayResult[] result = new PayResult[1];
        // The cast passes params to execute as its varargs array, so each string is one task
        // argument; step selects the request sent: 1 order, 2 scan, 3 query.
        new PayAsyncTask(new ResultCallback() {
            public void onResult(PayResult r) {
                result[0] = r;
            }
        }, step, null).execute((Object[]) params);
        // Fails the test if idling the loopers never brings the callback.
        assertTrue(GameTestSupport.idleUntil(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void orderGoesThroughTheSecurityScan() {
        PayResult result = run(1, "funcode=WP001&appId=app1&mhtOrderNo=M1&payChannelType=13&mhtOrderAmt=600");
        assertEquals(1, result.flag);
        // Only the B002 reply carries tn. A step-1 order that ends at step 2 with "scan ok"
        // therefore shows the task went on to send the scan request.
        assertEquals(2, result.step);
        assertEquals("A001", result.code);
        assertEquals("scan ok", result.data.get("tn"));
    }

    @Test
    public void stepTwoReturnsTheSecurityScan() {
        PayResult result = run(2, "funcode=B002&appId=app1&nowPayOrderNo=N1&orderSysReserveSign=sig&payChannelType=12", "12");
        assertEquals(1, result.flag);
        assertEquals(2, result.step);
        assertEquals("scan ok", result.data.get("tn"));
    }

    @Test
    public void unsupportedChannelIsRefused() {
        // Without payChannelType the order is refused with PE001.
        PayResult result = run(1, "funcode=WP001&appId=app1&mhtOrderNo=M1");
        assertEquals("PE001", result.code);
    }

    @Test
    public void queryReportsTheTransactionStatus() {
        PayResult result = run(3, "funcode=MQ002&appId=app1&mhtOrderNo=M1");
        assertEquals("A001", result.code);
        assertEquals(3, result.step);
    }

    @Test
    public void pendingQueryIsAskedAgainAndTheSecondAnswerIsTheResult() {
        // First M2 query: counter 1 > 0, becomes 0, and the answer is A003, pending. The task asks
        // again: 0 > 0 fails, the counter becomes -1, and the MQ002 rule answers A001. So -1
        // proves exactly two queries.
        assertEquals("A001", run(3, "funcode=MQ002&appId=app1&mhtOrderNo=M2").code);
        assertEquals(-1, pendingM2);
    }

    @Test
    public void protocolTextRoundTrips() {
        // With true the %20 is decoded, giving "x y"; parsing "a=1" with false and writing it back
        // yields the same text.
        HashMap map = PluginTools.parseToMap("a=1&b=x%20y", true);
        assertEquals("x y", map.get("b"));
        assertEquals("a=1", PluginTools.mapToString(PluginTools.parseToMap("a=1", false), false, false));
    }
}
