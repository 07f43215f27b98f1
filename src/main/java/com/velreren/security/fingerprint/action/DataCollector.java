package com.velreren.security.fingerprint.action;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velreren.security.fingerprint.utils.Cpu;

import org.json.JSONObject;

/**
 * The device environment for the fingerprint, as JSON. Model only: brand, model, manufacturer,
 * device, product, board, hardware. Full: also os_version, sdk_int, cpu_model, cpu_vendor,
 * cpu_cores, cpu_max_freq (kHz), screen ("w*h*dpi") and total_mem (bytes).
 */
public class DataCollector {

    private final Context context;
    private final JSONObject json = new JSONObject();

    public DataCollector(Context context) {
        this.context = context;
    }

    /**
     * Each call adds to the same JSON, so fields from an earlier call stay and the same keys are
     * overwritten.
     */
    public void collectDeviceInfo(boolean onlyModel) {
        // Any exception ends collection at that point, and what was put before it stays.
        try {
            // JSONObject.put with a null value removes the key, so a null Build field is left out.
            json.put("brand", Build.BRAND).put("model", Build.MODEL).put("manufacturer", Build.MANUFACTURER)
                    .put("device", Build.DEVICE).put("product", Build.PRODUCT).put("board", Build.BOARD)
                    .put("hardware", Build.HARDWARE);
            if (onlyModel) {
                return;
            }
            Cpu cpu = Cpu.getInstance();
            json.put("os_version", Build.VERSION.RELEASE).put("sdk_int", Build.VERSION.SDK_INT)
                    .put("cpu_model", cpu.getCpuModel()).put("cpu_vendor", cpu.getCpuVendor())
                    .put("cpu_cores", cpu.getNumberOfCPUCores()).put("cpu_max_freq", cpu.getCPUMaxFreqKHz());
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("screen", dm.widthPixels + "*" + dm.heightPixels + "*" + dm.densityDpi);
            ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mem);
            json.put("total_mem", mem.totalMem);
        } catch (Exception ignored) {
        }
    }

    /** The collected facts; "{}" when nothing was collected, never null. */
    public String getJsonString(boolean onlyModel) {
        return json.toString();
    }
}
