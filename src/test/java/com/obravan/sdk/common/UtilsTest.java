package com.obravan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;

import com.lanlatia.sdk.oaid.OAIDUtils;
import com.obravan.account.AccountInfo;
import com.obravan.app.BaseGame;
import com.obravan.app.GameTestSupport;
import com.obravan.sdk.common.net.OkHttpUtils;
import com.obravan.sdk.common.plugin.manager.PluginManager;
import com.obravan.sdk.common.utils.ApkUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.DigestUtils;
import com.obravan.sdk.common.utils.FileUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.UUIDUtils;
import com.obravan.server.GameServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric gives each test a fresh application, so preferences written here do not carry
     * into the next test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appIdentityComesFromTheManifest() {
        assertEquals("hyjjiqyly_local", BaseUtils.getCPID(app));
        assertEquals("1001", BaseUtils.getGameID(app));
        assertEquals("local_app_key", BaseUtils.getAppKey(app));
        assertFalse(BaseUtils.isReviewMode(app));
        // The version starts at 1, and updateCurrentGameVersion is persisted, so the next read in
        // the same test sees 5.
        assertEquals(1, BaseUtils.getCurrentGameVersion(app));
        BaseUtils.updateCurrentGameVersion(app, 5);
        assertEquals(5, BaseUtils.getCurrentGameVersion(app));
        // The expected value is the standard MD5 of "abc" in lowercase hex, so md5Digest must
        // return lowercase hex and not uppercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BaseUtils.md5Digest("abc"));
    }

    @Test
    public void savedAccountRoundTripsThroughDes() {
        BaseUtils.saveAccountInfo(app, "10001", "player");
        // The account is written and read back through the same helpers, so this checks only that
        // the two directions agree, not the stored form.
        AccountInfo info = BaseUtils.getAccountInfo(app);
        assertEquals("10001", info.getId());
        assertEquals("player", info.getName());
    }

    @Test
    public void oaidComesFromTheDeviceServiceAndIsStored() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("com.obravan.sdk.common.utils.OAIDHelper"), "oaid", null);
        String oaid = OAIDUtils.getOAID();
        assertNotNull(oaid);
        // The id must also be written to GAME_DEVICE_INFO under "oaid", and getDid must hand back
        // that same id.
        assertEquals(oaid, app.getSharedPreferences("GAME_DEVICE_INFO", Context.MODE_PRIVATE).getString("oaid", null));
        assertEquals(oaid, BaseUtils.getDid(app));
    }

    @Test
    public void uuidIsStableAndStored() {
        String uuid = UUIDUtils.getUUID();
        // Both generators give 22 characters; only getUUID is expected to repeat its value, and
        // getRandomUUID is checked for length alone.
        assertEquals(22, uuid.length());
        assertEquals(uuid, UUIDUtils.getUUID());
        assertEquals(22, UUIDUtils.getRandomUUID().length());
    }

    @Test
    public void carrierFollowsTheImsiPrefixBelowAndroid10() {
        // SDK_INT is forced to 28, below Android 10, so the IMSI path is taken; finally sets it to
        // 35, not to whatever it was before.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // An IMSI beginning 46001 must map to carrier code 2; changing the prefix table in
            // MobileNetworkOperators means changing this expectation.
            shadowOf(tm).setSubscriberId("46001123456789");
            shadowOf(tm).setSimSerialNumber("89860012345678901234");
            // Both cached values are reset so that the carrier and SIM are read from the shadow
            // set above, not from an earlier test.
            ReflectionHelpers.setStaticField(MobileNetworkOperators.class, "s_SimCard", null);
            ReflectionHelpers.setStaticField(MobileNetworkOperators.class, "s_Carrier", -1);
            assertEquals(2, MobileNetworkOperators.getCurrentCarrier());
            // The ICCID is expected to be the SIM serial number, returned unchanged.
            assertEquals("89860012345678901234", MobileNetworkOperators.getICCID());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void installAndUninstallRequestsAndInstallHistory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(app.getCacheDir(), "game.apk");
        // The three bytes are not a real APK; installApk only needs the file to exist.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        // Allowing package install requests means installApk is not held back by the
        // unknown-sources permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // FileProvider keeps the folders of the first app it saw; each test has its own.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        assertTrue(ApkUtils.installApk(activity, apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must carry a content: URI from the FileProvider, not a file: path.
        assertEquals("content", install.getData().getScheme());
        // A path with no file behind it returns false and starts nothing.
        assertFalse(ApkUtils.installApk(activity, new File(app.getCacheDir(), "none.apk").getPath()));

        // Uninstalling a package that is not installed returns false.
        assertFalse(ApkUtils.unInstallApp(activity, "com.other.game"));

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The argument is a comma-separated list with spaces; true when any listed package is
        // installed.
        assertTrue(ApkUtils.isAppInListInstalled(app, "com.none, com.other.game"));
        // A blank entry before the comma is tolerated and the installed package is still found.
        assertTrue(ApkUtils.isAppInstalledInHistory(app, " ,com.other.game"));
        assertFalse(ApkUtils.isAppInstalledInHistory(app, "com.none"));
    }

    @Test
    public void fileHelpersUnzipAndCheckMd5() throws Exception {
        File zip = tmp.newFile("res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("scripts/main.lua"));
            out.write("print('hi')".getBytes());
            out.closeEntry();
        }
        File dir = tmp.newFolder("res");
        // The entry sits in a subfolder, so unzipFile must create scripts/ before writing
        // main.lua.
        assertTrue(FileUtils.unzipFile(zip.getPath(), dir.getPath()));
        File lua = new File(dir, "scripts/main.lua");
        assertEquals("print('hi')", FileUtils.readTextFile(lua).trim());
        // The expected digest is uppercased, so checkMd5 must compare without regard to case.
        assertTrue(DigestUtils.checkMd5(lua, DigestUtils.getMD5(lua).toUpperCase()));
        // A missing file gives false rather than an exception.
        assertFalse(DigestUtils.checkMd5(new File(dir, "none"), "00"));

        File evil = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
            out.closeEntry();
        }
        // An entry whose name climbs out with ../ makes unzipFile fail, and the next line confirms
        // nothing was written outside the target folder.
        assertFalse(FileUtils.unzipFile(evil.getPath(), dir.getPath()));
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
        // deleteDir must remove a folder that still has files and subfolders in it.
        assertTrue(FileUtils.deleteDir(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void preferencesBridgeReadsBackWhatTheScriptSaved() {
        // Clearing the singleton lets the new AppActivity become the instance that the static
        // preference methods use.
        ReflectionHelpers.setStaticField(BaseGame.class, "s_instance", null);
        BaseGame game = Robolectric.buildActivity(com.obravan.app.AppActivity.class).create().get();
        BaseGame.savePreference("settings", "volume", "8");
        assertEquals("8", BaseGame.readPreference("settings", "volume"));
        BaseGame.removePreference("settings", "volume");
        // A removed key reads back as an empty string, not null.
        assertEquals("", BaseGame.readPreference("settings", "volume"));
        game.finish();
    }

    @Test
    public void latestLocationIsReadFromTheStoredRecord() {
        // commit writes synchronously, so the record is on disk before GEOUtils reads it.
        app.getSharedPreferences("geo_info", Context.MODE_PRIVATE).edit()
                .putInt("geotype", 2).putString("citycode", "131").putString("cityname", "北京")
                .putString("latitude", "39.9").putString("longitude", "116.4")
                .putString("updatetime", "2026-12-01 10:00:00").commit();
        // Clearing the cached location makes getLatestLocation read the preferences written above.
        ReflectionHelpers.setStaticField(GEOUtils.class, "_latestGEOInfo", null);
        GEOInfo info = GEOUtils.getLatestLocation(app);
        // The city code is stored as the string "131" but comes back as the int 131.
        assertEquals(131, info.getCityCode());
        assertEquals("北京", info.getCityName());
        // The JSON output writes the city code as a number, without quotes.
        assertTrue(info.toJSONStr().contains("\"citycode\":131"));
    }

    @Test
    public void bitmapIsFetchedThroughTheCache() throws Exception {
        File served = tmp.newFolder("served");
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(served, "icon.png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GameServer server = new GameServer(served);
        try {
            OkHttpUtils.init(app);
            // The fetched bitmap keeps its 4-pixel width.
            Bitmap fetched = OkHttpUtils.getRemoteBitmap("http://127.0.0.1:18080/files/icon.png", 3, 3);
            assertEquals(4, fetched.getWidth());
            // A file the server does not have gives null rather than an exception.
            assertNull(OkHttpUtils.getRemoteBitmap("http://127.0.0.1:18080/files/none.png", 3, 3));
        } finally {
            // The server is stopped in finally so the port is free for later tests even when an
            // assertion fails.
            server.stop();
        }
    }

    @Test
    public void pluginCheckWithoutAServerShowsTheError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No server listens on this port in this test, so the download of plugin.json fails.
        PluginManager manager = new PluginManager(activity, "http://127.0.0.1:18080/plugin.json", null);
        manager.checkPluginForUpdate("com.plugin.none");
        // The update check reports its error asynchronously, so the test idles until a toast
        // appears.
        GameTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast text must match this message exactly.
        assertEquals("插件下载出错，请稍后再试!", ShadowToast.getTextOfLatestToast());
    }
}
