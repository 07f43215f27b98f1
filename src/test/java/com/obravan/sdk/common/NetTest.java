package com.obravan.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obravan.app.GameTestSupport;
import com.obravan.sdk.common.net.AriaDownload;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.net.IDownloadCallback;
import com.obravan.sdk.common.utils.DigestUtils;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.sdk.common.net.UDPUtils;
import com.obravan.sdk.common.net.UploadUtils;
import com.obravan.updater.LocalUpgradeInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();

    @Test
    public void postsFormAndDownloadsWithProgress() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("k", "v");
        // The known endpoint's body "ok" comes back; an unknown path gives null.
        assertEquals("ok", HttpUtils_2.doPost("http://127.0.0.1:18080/report/event.do", 3000, 3000, params));
        assertNull(HttpUtils_2.doPost("http://127.0.0.1:18080/nothing", 3000, 3000, params));

        Files.write(new File(tmp.served, "pack.bin").toPath(), new byte[20000]);
        final long[] progress = new long[2];
        File target = new File(tmp.getRoot(), "pack.bin");
        // The listener records the last progress value and whether the finish callback ran.
        String path = HttpUtils_2.downloadFile("http://127.0.0.1:18080/files/pack.bin", target.getPath(), new ProgressListener() {
            public void onDownloadProgress(long done, long total) { progress[0] = done; }
            public void onDownloadFinished() { progress[1] = 1; }
            public void onDownloadFailed() { }
            public void onValidationFailed() { }
            public void onMergeFailed() { }
            public void onReadyToInstall(LocalUpgradeInfo info) { }
        });
        // downloadFile returns the target's absolute path, and the last progress call must report
        // all 20000 bytes.
        assertEquals(target.getAbsolutePath(), path);
        assertEquals(20000, target.length());
        assertEquals(20000, progress[0]);
        assertEquals(1, progress[1]);
        // A missing file gives null, here with no listener passed.
        assertNull(HttpUtils_2.downloadFile("http://127.0.0.1:18080/files/missing.bin", target.getPath(), null));
    }

    /** Aria's transfer doesn't finish under Robolectric; what it reports at the end is checked against the MD5. */
    @Test
    public void ariaDownloadIsCheckedAgainstItsMd5() throws Exception {
        File file = tmp.newFile("res.zip");
        Files.write(file.toPath(), "resource-pack".getBytes());
        final Object[] result = new Object[2];
        IDownloadCallback callback = new IDownloadCallback() {
            public void onProgress(long size, long current, long speed, String s, int left, String l) { }
            public void onSuccess(String path, long size) { result[0] = path; }
            public void onFail(int type) { result[1] = type; }
        };
        // good carries the file's real MD5 and corrupt carries a digest that doesn't match it;
        // both share one callback.
        AriaDownload good = new AriaDownload(RuntimeEnvironment.getApplication(), "http://127.0.0.1:18080/files/res.zip", file.getPath(),
                DigestUtils.getMD5(file), callback);
        AriaDownload corrupt = new AriaDownload(RuntimeEnvironment.getApplication(), "http://127.0.0.1:18080/files/res.zip", file.getPath(),
                "0123456789abcdef0123456789abcdef", callback);
        com.arialyy.aria.core.download.DownloadEntity entity = new com.arialyy.aria.core.download.DownloadEntity();
        entity.setFilePath(file.getPath());
        // A DownloadTask is built through reflection from a wrapper around an entity that points
        // at the file, with nulls for the handler and the DownloadTask$1 parameter, so it can be
        // handed to onTaskComplete.
        Object task = org.robolectric.util.ReflectionHelpers.callConstructor(
                Class.forName("com.arialyy.aria.core.task.DownloadTask"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.arialyy.aria.core.download.DTaskWrapper.class,
                        new com.arialyy.aria.core.download.DTaskWrapper(entity)),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Handler.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Class.forName("com.arialyy.aria.core.task.DownloadTask$1"), null));

        // A matching digest must call onSuccess with the file path; the mismatched one must call
        // onFail with type 2.
        good.onTaskComplete((com.arialyy.aria.core.task.DownloadTask) task);
        assertEquals(file.getPath(), result[0]);

        corrupt.onTaskComplete((com.arialyy.aria.core.task.DownloadTask) task);
        assertEquals(2, result[1]);
    }

    @Test
    public void uploadsAvatarAndGetsItsUrl() throws Exception {
        File avatar = tmp.newFile("avatar.jpg");
        Files.write(avatar.toPath(), "jpeg-bytes".getBytes());
        Map<String, String> params = new HashMap<>();
        params.put("memberid", "10001");
        String url = UploadUtils.uploadFile("http://127.0.0.1:18080/avatar", avatar.getPath(), params, 3000, 3000);
        assertNotNull(url);
        // The returned URL holds /files/ followed by the stored name. Adding 7, the length of
        // "/files/", skips to that name, and the stored file must hold the uploaded bytes.
        File stored = new File(tmp.served, url.substring(url.indexOf("/files/") + 7));
        assertEquals("jpeg-bytes", new String(Files.readAllBytes(stored.toPath())));
        assertNull(UploadUtils.uploadFile("http://127.0.0.1:18080/nothing", avatar.getPath(), params, 3000, 3000));
    }

    @Test
    public void udpPingSetsTheAccessFlag() throws Exception {
        // Port 0 lets the system pick a free port; the thread echoes back one datagram to its
        // sender.
        try (final DatagramSocket echo = new DatagramSocket(0)) {
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[64], 64);
                    echo.receive(p);
                    echo.send(new DatagramPacket(p.getData(), p.getLength(), p.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            t.start();
            // A reply from the echo socket must set UDP_ACCESS_FLAG to 1; join then waits for the
            // echo thread before its socket closes.
            UDPUtils.ping("127.0.0.1:18080", echo.getLocalPort(), 1000, 2);
            assertEquals(1, UDPUtils.UDP_ACCESS_FLAG);
            t.join(2000);
        }
        int closedPort;
        // Binding and then closing a socket yields a port with nothing listening, so the ping gets
        // no reply and the flag must become -1.
        try (DatagramSocket s = new DatagramSocket(0)) {
            closedPort = s.getLocalPort();
        }
        UDPUtils.ping("127.0.0.1", closedPort, 200, 2);
        assertEquals(-1, UDPUtils.UDP_ACCESS_FLAG);
    }
}
