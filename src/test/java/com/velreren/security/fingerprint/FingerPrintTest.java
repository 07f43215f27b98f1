/*
 * Tests the device fingerprint under Robolectric: where the cached value is read from and when it
 * has expired, the Base64 JSON environment description and the signed bundle, parsing of server
 * replies, and a request that fails without a server. setUp clears FingerPintHelper's static cache
 * so every lookup reads storage again, and sets FpApplication.sApplication to the test context.
 * The data helper builds records that expire a day from now with a chosen ttl, and the cache tests
 * write them to the file or to preferences with a save time to control freshness.
 */
package com.velreren.security.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.obravan.app.GameTestSupport;
import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.action.DFPRequestParser;
import com.velreren.security.fingerprint.action.RequestDFP;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The device fingerprint: its caches, the environment it describes and its request. */
@RunWith(RobolectricTestRunner.class)
public class FingerPrintTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the in-memory copies so each test reads from storage.
        for (String field : new String[]{"dfp", "expirtTime", "ttl", "dim", "liteDim"}) {
            ReflectionHelpers.setStaticField(FingerPintHelper.class, field, null);
        }
        // lastSaveTime is a primitive long, so it is reset to 0L instead of null.
        ReflectionHelpers.setStaticField(FingerPintHelper.class, "lastSaveTime", 0L);
        FpApplication.sApplication = app;
    }

    private static FingerPrintData data(String dfp, long ttlMs) {
        // expireAt is one day ahead (86,400,000 ms), so only the ttl and the save time decide
        // freshness.
        return new FingerPrintData(dfp, String.valueOf(System.currentTimeMillis() + 86_400_000L), String.valueOf(ttlMs));
    }

    @Test
    public void cachedFingerprintComesFromPreferencesThenTheFile() throws Exception {
        LocalFingerPrintCacheHelper cache = new LocalFingerPrintCacheHelper(app);
        cache.writeFingerPrintToFile(data("dfp-file", 3_600_000L), System.currentTimeMillis());
        // With only the file written, the value comes from the file.
        assertEquals("dfp-file", FingerPrintManager.getInstance().getCachedFingerPrint(app));

        cache.writeFingerPrintToSP(data("dfp-sp", 3_600_000L), System.currentTimeMillis());
        // Clearing the static copy forces a new lookup, and the preferences value now wins.
        ReflectionHelpers.setStaticField(FingerPintHelper.class, "dfp", null);
        assertEquals("dfp-sp", FingerPrintManager.getInstance().getCachedFingerPrint(app));
        assertEquals("dfp-sp", FingerPintHelper.getCachedDFP());

        // A ttl of 1 ms saved 10 s ago is stale, so the lookup gives an empty string.
        cache.writeFingerPrintToSP(data("dfp-old", 1L), System.currentTimeMillis() - 10_000L);
        ReflectionHelpers.setStaticField(FingerPintHelper.class, "dfp", null);
        assertEquals("", FingerPrintManager.getInstance().getCachedFingerPrint(app));
    }

    @Test
    public void environmentIsDescribedAndTheBundleSigned() throws Exception {
        // getEnvInfo returns Base64 JSON; passing true leaves out fields such as screen.
        JSONObject env = new JSONObject(new String(Base64.decode(FingerPrintManager.getInstance().getEnvInfo(app, false), Base64.DEFAULT)));
        assertEquals(android.os.Build.MODEL, env.getString("model"));
        assertTrue(env.has("screen"));
        JSONObject modelOnly = new JSONObject(new String(Base64.decode(FingerPrintManager.getInstance().getEnvInfo(app, true), Base64.DEFAULT)));
        assertTrue(!modelOnly.has("screen"));

        JSONObject all = FingerPrintManager.getInstance().getAllFingerPrintInfo(app);
        assertEquals("ANDROID", all.getString("plat"));
        // The bundle carries a 64-character sig string.
        assertEquals(64, all.getString("sig").length());
        // a first call before anything was collected doesn't stay the answer
        new LocalFingerPrintCacheHelper(app).writeFingerPrintToSP(data("dfp-sp", 3_600_000L), System.currentTimeMillis());
        // Later calls must pick up the stored dfp and a filled dim, instead of keeping the first
        // answer.
        assertTrue(GameTestSupport.idleUntil(() -> FingerPrintManager.getInstance().getAllFingerPrintInfo(app).optString("dfp").equals("dfp-sp")
                && !FingerPrintManager.getInstance().getAllFingerPrintInfo(app).optString("dim").isEmpty()));
    }

    @Test
    public void serverRepliesAreParsed() throws Exception {
        // Code 0 with a result object parses into FingerPrintData.
        FingerPrintData ok = (FingerPrintData) DFPRequestParser.parseData(new JSONObject(
                "{\"code\":0,\"result\":{\"dfp\":\"d1\",\"expireAt\":\"9\",\"ttl\":\"5\"}}"));
        assertEquals("d1", ok.getFingerPrint());
        // A non-zero code carries its message, and code "0" without a result falls back to
        // "Unknown error".
        assertEquals("bad", ((DFPErrorData) DFPRequestParser.parseData(new JSONObject("{\"code\":\"1\",\"message\":\"bad\"}"))).getErrorMsg());
        assertEquals("Unknown error", ((DFPErrorData) DFPRequestParser.parseData(new JSONObject("{\"code\":\"0\"}"))).getErrorMsg());
        assertNull(DFPRequestParser.parseData(null));
    }

    @Test
    public void requestWithoutAReachableServerEndsInFailure() {
        final String[] failed = new String[1];
        Callback<String> recordFailure = new Callback<String>() {
            public void onSuccess(String result) {
            }

            public void onFailed(String result) {
                failed[0] = String.valueOf(result);
            }
        };
        // No server is reachable here, so the request fails while fetching the remote IP.
        new RequestDFP().requestFingerPrint(app, recordFailure);
        assertTrue(GameTestSupport.idleUntil(() -> failed[0] != null));
        assertEquals("get remote Ip failed", failed[0]);

        // backup IPs stored by an earlier run are tried without a new download
        FingerPrintUtils.setCloudIpNum(app, 1);
        FingerPrintUtils.setCloudIp(app, java.util.Collections.singletonList("127.0.0.1"));
        failed[0] = null;
        new RequestDFP().requestFingerPrint(app, recordFailure);
        assertTrue(GameTestSupport.idleUntil(() -> failed[0] != null));
        assertTrue(!failed[0].equals("get remote Ip failed"));
    }
}
