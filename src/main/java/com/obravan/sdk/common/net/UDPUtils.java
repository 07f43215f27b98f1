package com.obravan.sdk.common.net;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP reachability check of the game gateway: UDP_ACCESS_FLAG is 0 before a check,
 * 1 when the host answered, -1 when every try failed.
 */
public class UDPUtils {

    private static final String TAG = "UDPUtils";

    /**
     * volatile, because ping writes it on its own thread while other threads read it.
     */
    public static volatile int UDP_ACCESS_FLAG = 0;

    /**
     * Blocks for up to times × timeoutMs plus name lookup, e.g. 3 tries of 2000 ms take up to 6 s.
     * On the main thread the network call throws, and the flag ends at -1.
     */
    public static void ping(String host, int port, int timeoutMs, int times) {
        // the host may carry a port of its own (host:port): the UDP port is the given one
        int colon = host == null ? -1 : host.indexOf(':');
        String name = colon > 0 ? host.substring(0, colon) : host;
        byte[] data = "ping".getBytes();
        for (int i = 0; i < times; i++) {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(timeoutMs);
                // connected, so that a closed port is reported at once instead of timing out
                socket.connect(InetAddress.getByName(name), port);
                socket.send(new DatagramPacket(data, data.length));
                // Any reply counts; its content is not checked.
                socket.receive(new DatagramPacket(new byte[512], 512));
                UDP_ACCESS_FLAG = 1;
                return;
            } catch (Exception e) {
                Log.d(TAG, "UDP ping " + (i + 1) + " => " + name + ":" + port + " failed: " + e);
            }
        }
        // Reached only when every try failed. times <= 0 also ends here, with -1.
        UDP_ACCESS_FLAG = -1;
    }
}
