/*
 * Collects device identifiers as strings: IMEI, IMSI, Wi-Fi and Bluetooth hardware addresses,
 * Android ID, build serial and a CUID from CommonParam. Most getters check the relevant runtime
 * permission first, catch exceptions, and turn null or empty results into "". getBaiduCuid does
 * not normalize its result. The Wi-Fi and Bluetooth getters share FAIL_MAC: when the platform API
 * returns a listed value, they try a second source, either the network interfaces or a reflective
 * call. All methods are static; the only mutable state is the sGalaxyExist flag.
 */
package org.velreren.video.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;

import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Get info about phone and mac
 */
public class DeviceUtil {

    /**
     * Addresses treated as invalid; a match sends the MAC and Bluetooth getters to their fallback
     * source.
     */
    private static final List<String> FAIL_MAC = new ArrayList<>();

    static {
        FAIL_MAC.add("");
        FAIL_MAC.add("");
        FAIL_MAC.add("0");
    }

    /**
     * get imei if android mobile, else "";
     * need permission android.permission.READ_PHONE_STATE
     */
    public static String getImei(Context context) {
        String imei = "";
        // Without READ_PHONE_STATE the TelephonyManager is never queried and "" is returned.
        boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (isPermission) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    imei = telephonyManager.getDeviceId();
                    if (TextUtils.isEmpty(imei)) {
                        // Only on API 26 and above is getImei tried when getDeviceId gave nothing;
                        // on older versions an empty result stays empty.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Log.i("DeviceUtil", "imei is null on " + Build.VERSION.SDK_INT + ", fallback to use getImei() method");
                            imei = telephonyManager.getImei();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Turns a null from the telephony calls into "".
        imei = !TextUtils.isEmpty(imei) ? imei : "";
        return imei;
    }

    /**
     * get mac of wifi
     * need ACCESS_WIFI_STATE
     */
    public static String getMacAddress(Context context) {
        String mac = "";
        // Without ACCESS_WIFI_STATE the WifiManager is skipped, but the interface fallback below
        // still runs.
        boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED;
        if (isPermission) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi != null) {
                    WifiInfo info = wifi.getConnectionInfo();
                    // getMacAddress can return null, which the check below treats like an invalid
                    // value.
                    if (info != null) mac = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //某些手机可能过返回无效的MAC地址 读取系统配置文件作为策略的第二步
        if (TextUtils.isEmpty(mac) || FAIL_MAC.contains(mac)) {
            // Reached when permission is denied, on exceptions, or on an empty or listed address.
            mac = getMacAddrByNetConfig();
        }
        mac = !TextUtils.isEmpty(mac) ? mac : "";
        return mac;
    }

    /**
     * 读取系统配置文件作为策略的第二步
     */
    private static String getMacAddrByNetConfig() {
        String ret = "";
        try {
            // Looks up the "wlan0" interface first and tries the second name only if that gives
            // nothing.
            ret = getMacAddrByInterfaceName("wlan0");
            if (TextUtils.isEmpty(ret)) {
                ret = getMacAddrByInterfaceName("");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String getMacAddrByInterfaceName(String interfaceName)
            throws SocketException {
        // An empty name returns at once without enumerating interfaces.
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }

        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            NetworkInterface netWork = interfaces.nextElement();
            String name = netWork.getName();
            // The first interface whose name matches exactly wins; one without a hardware address
            // is skipped and the search continues.
            if (!TextUtils.isEmpty(name) && name.equals(interfaceName)) {
                byte[] address = netWork.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : address) {
                    builder.append(String.format("", b));
                }
                if (builder.length() > 0) {
                    // Removes the final character of the joined per-byte text; the guard leaves an
                    // empty builder untouched.
                    builder.deleteCharAt(builder.length() - 1);
                }
                return builder.toString();
            }
        }
        return "";
    }

    /**
     * get android id
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Settings.Secure.getString returns null when the value is unset; this is normalized
            // to "" below.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        androidId = !TextUtils.isEmpty(androidId) ? androidId : "";
        return androidId;
    }

    /**
     * get getImsi
     * need permission android.permission.READ_PHONE_STATE
     */
    public static String getImsi(Context context) {
        String imsi = "";
        // Same READ_PHONE_STATE gate as getImei; a null subscriber ID becomes "".
        boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (isPermission) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) imsi = telephonyManager.getSubscriberId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imsi = !TextUtils.isEmpty(imsi) ? imsi : "";
        return imsi;
    }

    /**
     * get serial
     */
    public static String getBuildSerial(Context context) {
        String serial = "";
        try {
            boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            // On API 26+ Build.getSerial needs READ_PHONE_STATE and throws SecurityException
            // without it. Without the permission, or on older versions, the deprecated
            // Build.SERIAL field is read instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isPermission) {
                serial = Build.getSerial();
                if (TextUtils.isEmpty(serial)) {
                    serial = Build.SERIAL;
                }
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        serial = !TextUtils.isEmpty(serial) ? serial : "";
        return serial;
    }

    /**
     * get bluetooth
     * need permission BLUETOOTH
     */
    public static String getBluetoothAddress(Context context) {
        // getDefaultAdapter returns null on devices without Bluetooth; either a missing permission
        // or a null adapter yields "".
        boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = "";
        if (isPermission && adapter != null) {
            address = adapter.getAddress();
            //某些手机可能过返回无效的MAC地址 通过反射读取作为策略的第二步
            if (TextUtils.isEmpty(address) || FAIL_MAC.contains(address)) {
                // The reflective fallback runs only when the permission is held and an adapter
                // exists.
                address = getBluetoothAddressByReflect(context);
            }
        }

        address = !TextUtils.isEmpty(address) ? address : "";
        return address;
    }

    /**
     * 通过反射读取蓝牙地址作为策略的第二步
     */
    private static String getBluetoothAddressByReflect(Context context) {
        // Reads the adapter's private mService field and calls its getAddress method. Any
        // reflection failure, such as the field being absent on the running platform, is caught
        // and leaves "". A null from invoke is normalized by the caller.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        String address = "";
        try {
            Field serviceField = adapter.getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            Object bluetoothManagerService = serviceField.get(adapter);
            if (bluetoothManagerService != null) {
                address = (String) bluetoothManagerService.getClass().getDeclaredMethod("getAddress").invoke(bluetoothManagerService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Cleared after getCUID throws once, so later calls skip it for the life of the process. It is
     * volatile so other threads see the change.
     */
    private static volatile boolean sGalaxyExist = true;

    public static String getBaiduCuid(Context context) {
        String result = "";
        try {
            if (sGalaxyExist) {
                // Catching Throwable rather than Exception also covers linkage errors raised when
                // CommonParam is loaded.
                result = CommonParam.getCUID(context);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            sGalaxyExist = false;
        }
        // The result is returned as-is, so it may be whatever getCUID returned, or "" when skipped
        // or on failure.
        return result;
    }
}
