/*
 * Robolectric tests of the device ids carried by the platform's pingbacks: the base id, which
 * survives a cleared memory cache; the cloud id, which is fetched only through the fetcher the
 * host sets on NetworkProcessor; and the legacy qyid, which stays the same after the IMEI becomes
 * readable. Tests clear static caches and the legacy getter's singleton through ReflectionHelpers
 * to imitate a fresh process.
 */
package org.velreren.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.velreren.video.util.HardwareUtil;
import org.velreren.video.v2.net.NetworkFetcher;
import org.velreren.video.v2.net.NetworkProcessor;
import org.velreren.video.v2.util.PrefUtil;

import java.util.Map;

/** The device ids that the platform's pingbacks carry. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void idsAreMadeOnceAndKept() {
        ReflectionHelpers.setStaticField(DeviceId.class, "sCachedDeviceInfo", null);
        String base = DeviceId.getBaseIQID(app);
        // 36 characters is the length of a UUID in its usual hyphenated form.
        assertEquals(36, base.length());
        assertEquals(base, DeviceId.getBaseIQID(app));
        assertEquals(base, DeviceId.getLocalIQID(app));
        assertTrue(DeviceId.getRID(app).length() > 0);
        // After the memory cache is cleared, the same id comes back, so the id is persisted beyond
        // the static field.
        ReflectionHelpers.setStaticField(DeviceId.class, "sCachedDeviceInfo", null);
        assertEquals(base, DeviceId.getBaseIQID(app));
    }

    @Test
    public void cloudIdIsFetchedOnlyThroughTheHostsFetcher() {
        // With no fetcher set, fetchIqid stores nothing and the cloud id reads as an empty string.
        NetworkProcessor.getInstance().setNetworkFetcher(null);
        DeviceId.fetchIqid(app);
        assertEquals("", PrefUtil.getCloudIQID(app));
        NetworkProcessor.getInstance().setNetworkFetcher(new NetworkFetcher() {
            public String fetch(Context context, Map<String, String> params) {
                // The fetcher echoes the app_key parameter, so the next assertion shows both the
                // key passed and that getIQID returns the fetched id.
                return "cloud-" + params.get("app_key");
            }
        });
        DeviceId.fetchIqid(app);
        assertEquals("cloud-YOUR_CHANNEL_KEY", DeviceId.getIQID(app));
        assertTrue(PrefUtil.getLastFetchTime(app) > 0);
        // The fetcher is cleared so that later tests start without one.
        NetworkProcessor.getInstance().setNetworkFetcher(null);
    }

    @Test
    public void legacyQyidStaysWhenTheImeiBecomesReadableLater() throws Exception {
        startApp();
        String qyid = DeviceId.getLegacyQyId(app);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // The IMEI becomes readable only after the first qyid is made; the restart below must
        // still return that first id.
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("358240051111110");
        startApp();
        assertEquals(qyid, DeviceId.getLegacyQyId(app));
    }

    /** A new process: the legacy id getter starts with nothing in memory. */
    private static void startApp() throws Exception {
        // A new QyIdGetter, built through its constructor, replaces the holder's instance, so no
        // id from earlier remains in memory.
        ReflectionHelpers.setStaticField(Class.forName("org.velreren.video.legacy.QyIdGetter$InnerHolder"), "sInstance",
                ReflectionHelpers.callConstructor(org.velreren.video.legacy.QyIdGetter.class));
    }

    @Test
    public void legacyQyidAndHardwareFacts() {
        String qyid = DeviceId.getLegacyQyId(app);
        assertFalse(qyid.isEmpty());
        assertFalse("0".equals(qyid));
        // 32 characters is the length of an MD5 digest in hex.
        assertEquals(32, HardwareUtil.getCpuInfoMd5().length());
        assertTrue(HardwareUtil.getResolution(app).contains("*") || HardwareUtil.getResolution(app).contains("x"));
    }
}
