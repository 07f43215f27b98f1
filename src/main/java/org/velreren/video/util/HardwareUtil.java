/*
 * Gathers hardware and environment properties: total memory and external storage in bytes, screen
 * resolution, CPU hardware name and ABIs, time zone, and MD5 digests of the sensor list and
 * /proc/cpuinfo via MD5Util. Several getters try a platform API first and fall back to a /proc
 * file, reflection or a Build field when the first source gives nothing usable. File read errors
 * are logged and leave the default value. No state is kept between calls.
 */
package org.velreren.video.util;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;

import org.velreren.video.security.MD5Util;

/**
 * Get info about hardware
 */
public class HardwareUtil {

    public static long getTotalMemory(Context context) {
        long mem = 0;
        // Below API 16 MemoryInfo.totalMem is unavailable, so mem stays 0 and the /proc fallback
        // below always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager mAm = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            mAm.getMemoryInfo(info);
            mem = info.totalMem;
        }

        //get total memory from /proc/meminfo if <= 1MB
        if (mem <= 1024 * 1024) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String sLine;
                while ((sLine = reader.readLine()) != null) {
                    if (sLine.startsWith("MemTotal")) {
                        String[] split = sLine.split("");
                        // MemTotal is reported in kB, so it is multiplied by 1024: 3911232 kB
                        // gives 4005101568 bytes.
                        mem = Long.valueOf(split[1]) * 1024;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(reader);
            }
        }

        return mem;
    }

    /**
     * Joins each sensor's toString with '#' and hashes the result; the order follows
     * getSensorList, so the same sensors in a different order give a different digest.
     */
    public static String getSensorsMd5(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);

        StringBuilder builder = new StringBuilder();
        for (Sensor s : sensors) {
            builder.append(s.toString());
            builder.append("#");
        }
        return MD5Util.toMd5(builder.toString());
    }

    public static String getCpuInfoMd5() {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            // Reads the whole file in 4096-char chunks rather than by line, so line breaks stay in
            // the hashed text. On an error, whatever was read so far, possibly nothing, is hashed.
            char[] buf = new char[4096];
            int cnt;
            while ((cnt = reader.read(buf)) != -1) {
                builder.append(buf, 0, cnt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(reader);
        }

        return MD5Util.toMd5(builder.toString());
    }

    public static String getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        // From API 17, getRealMetrics gives the full display size. Below that the same method is
        // tried by reflection, and getMetrics, the app-visible area, is used if the reflective
        // call fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            try {
                Method method = display.getClass().getDeclaredMethod("getRealMetrics", DisplayMetrics.class);
                method.setAccessible(true);
                method.invoke(display, metrics);
            } catch (Exception e) {
                display.getMetrics(metrics);
            }
        }

        // Width then height in pixels, for example "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getCpuHardware() {
        String hardware = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String sLine;
            while ((sLine = reader.readLine()) != null) {
                // Takes the first line containing "Hardware" and returns the trimmed text after
                // its first colon: "Hardware\t: ABC123" gives "ABC123".
                if (sLine.contains("Hardware")) {
                    String[] split = sLine.split(":");
                    hardware = split[1].trim();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(reader);
        }

        // Build.HARDWARE is used when the file has no such line or cannot be read.
        hardware = TextUtils.isEmpty(hardware) ? Build.HARDWARE : hardware;
        return hardware;
    }

    public static long getTotalSdcard(Context context) {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        long totalSize = 0L;
        // Total size in bytes of the primary external storage; StorageUtil's first storage is used
        // only when that directory is null.
        if (externalStorageDirectory != null) {
            totalSize = externalStorageDirectory.getTotalSpace();
        } else {
            StorageUtil.StorageItem firstStorage = StorageUtil.getFirstStorage(context);
            if (firstStorage != null) totalSize = firstStorage.getTotalSize();
        }

        return totalSize;
    }

    public static String getCpuAbi() {
        StringBuilder abi = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportAbis = Build.SUPPORTED_ABIS;
            // Each ABI is followed by '#', for example "arm64-v8a#armeabi-v7a#".
            for (String s : supportAbis) {
                abi.append(s);
                abi.append("#");
            }
        } else {
            // Before API 21 only CPU_ABI and, if present, CPU_ABI2 are available.
            abi.append(Build.CPU_ABI);
            abi.append("#");
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                abi.append(Build.CPU_ABI2);
                abi.append("#");
            }
        }

        return abi.toString();
    }

    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name in the default locale, such as "PST"; false ignores any
        // daylight saving currently in effect.
        String tzDisplay = tz.getDisplayName( false, TimeZone.SHORT );
        return tzDisplay;
    }
}
