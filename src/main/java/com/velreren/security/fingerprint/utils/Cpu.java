/*
 * Reads CPU facts from Linux proc and sysfs files. A lazily created singleton parses /proc/cpuinfo
 * once, at construction, for vendor and model strings, while the core-count and frequency methods
 * reread sysfs on every call. The core count tries the possible file, then the present file, then
 * counts cpuN entries. Max frequency loops over that core count reading each core's cpufreq
 * maximum and falls back to the "cpu MHz" line of /proc/cpuinfo. I/O failures come back as -1.
 */
package com.velreren.security.fingerprint.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * CPU 信息类
 */
public class Cpu {

    /**
     * Sentinel returned by the core-count helpers when a file can't be read or doesn't match the
     * expected format.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    private static Cpu mInstance;

    private String mCpuModel;//CPU型号
    private String mCpuVendor;//CPU厂商

    private Cpu() {
        // Both fields start as empty strings, so the getters return that when /proc/cpuinfo lacks
        // the keys or can't be read.
        mCpuModel = "";
        mCpuVendor = "";
        obtainCpuInfo();
    }

    /**
     * Creates the instance on first call, checking again under the class lock so two threads
     * arriving together build only one.
     */
    public static Cpu getInstance() {
        if (mInstance == null) {
            synchronized (Cpu.class) {
                if (mInstance == null) {
                    mInstance = new Cpu();
                }
            }
        }
        return mInstance;
    }

    /**
     * 读取/proc/cpuinfo文件，获取CPU信息
     */
    private void obtainCpuInfo() {
        try {
            // An IOException is swallowed, leaving whatever values were set before it.
            List<String> lines = Utils.readFileLines("/proc/cpuinfo");
            for (String line : lines) {
                String[] pair = line.split(":");
                // Lines without exactly one colon are skipped: "flags :" splits to one part
                // because trailing empties are dropped, and "model name : a: b" splits to three.
                if (2 != pair.length) {
                    continue;
                }
                String key = pair[0].trim();
                String value = pair[1].trim();
                // Vendor comes from "hardware" in any case or the exact "vendor_id"; model comes
                // from "Processor" or "model name". Later lines overwrite earlier ones, so with
                // one "model name" per core the last core's value is kept.
                if ("hardware".equalsIgnoreCase(key) || TextUtils.equals("vendor_id", key)) {
                    mCpuVendor = value;
                } else if (TextUtils.equals("Processor", key) || TextUtils.equals("model name", key)) {
                    mCpuModel = value;
                }
            }
        } catch (IOException e) {

        }
    }

    public String getCpuModel() {
        return mCpuModel;
    }

    public String getCpuVendor() {
        return mCpuVendor;
    }

    /**
     * cpu核心数
     */
    public int getNumberOfCPUCores() {
        // API levels up to GINGERBREAD_MR1 report 1 without reading any file.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }

        try {
            int cores = -1;
            // Each later source is tried only when the one before gave DEVICEINFO_UNKNOWN.
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");

            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == DEVICEINFO_UNKNOWN) {
                cores = getCoresFromCpuFileList();
            }
            return cores;
        } catch (SecurityException securityException) {
            FingerPrintUtils.printStackTrace(securityException);
        }
        return -1;
    }

    /**
     * 从cpu信息文件里面获取cpu
     */
    private int getCoresFromFileInfo(String fileLocation) {
        FileInputStream is = null;
        BufferedReader buf = null;
        int ret = DEVICEINFO_UNKNOWN;
        try {
            is = new FileInputStream(fileLocation);
            buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is used; a null from an empty file is handled by
            // getCoresFromFileString.
            String fileContents = buf.readLine();
            ret = getCoresFromFileString(fileContents);
        } catch (IOException e) {
            FingerPrintUtils.printStackTrace(e);
            ret = DEVICEINFO_UNKNOWN;
        } finally {
            Utils.close(buf);
            Utils.close(is);
        }
        return ret;
    }

    /**
     * cpu file格式如下：
     * <p>
     * 0-1
     * <p>
     * 获取处理器格式，例如上面的例子，返回2
     */
    private int getCoresFromFileString(String str) {
        // The whole string must be a range starting at 0. For example, "0-7" gives 7 + 1 = 8,
        // while "0" or "0-3,5" doesn't match and yields -1.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return DEVICEINFO_UNKNOWN;
        }
        return FingerPrintUtils.parseInt(str.substring(2)) + 1;
    }

    /**
     * 统计/sys/devices/system/cpu/目录下cpuX文件的个数
     *
     * @return cpu核心数
     */
    private int getCoresFromCpuFileList() {
        File dir = new File("/sys/devices/system/cpu/");
        int cpuNum = -1;
        if (dir.exists()) {
            // A null listing, such as on an I/O error, leaves the count at -1.
            File[] files = dir.listFiles(CPU_FILTER);
            if (files != null) {
                cpuNum = files.length;
            }
        }
        return cpuNum;
    }

    /**
     * 判断cpu文件名是否为cpuX的形式，例如cpu0，cpu1
     */
    private final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // Everything after the "cpu" prefix must be digits, so cpu0 and cpu12 pass while
            // cpufreq and cpuidle fail at their first letter.
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Get cpu max frequency(KHz)
     */
    public int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        int result = -1;
        try {
            // The loop bound is evaluated on every pass, so the core files are reread each
            // iteration; a count of -1 skips the loop and goes straight to the fallback.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    // Only the leading digits of up to 128 bytes are taken, so "1804800\n" gives
                    // 1804800; the largest value across cores is kept.
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex])) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = FingerPrintUtils.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        //Ignore format error
                        FingerPrintUtils.printStackTrace(e);
                    } finally {
                        Utils.close(stream);
                    }
                }
            }
            // The fallback runs only when no core file produced a value above -1.
            if (maxFreq == -1) {
                //Try using /proc/cpuinfo.
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream("/proc/cpuinfo");
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    // For example, 1500 MHz becomes 1500000 kHz; a -1 from the parser becomes
                    // -1000, which isn't greater than -1, so the result stays -1.
                    freqBound *= 1000; //MHz -> kHz
                    if (freqBound > maxFreq) {
                        maxFreq = freqBound;
                    }
                } finally {
                    Utils.close(stream);
                }
            }
            result = maxFreq;
        } catch (IOException e) {
            FingerPrintUtils.printStackTrace(e);
        }

        return result;

    }

    /**
     * Reads at most the first 1024 bytes in one call and checks each line start, at offset 0 or
     * just after a newline, for the text as a prefix. At the last matching byte it hands off to
     * extractValue; no match or an empty read returns -1.
     */
    private int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int text_index = j - i;
                        //Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(text_index)) {
                            break;
                        }
                        //Text matches query here.
                        if (text_index == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException e) {
            //Ignore any exceptions and fall through to return value indicating an error.
            FingerPrintUtils.printStackTrace(e);
        } catch (NumberFormatException e) {
            FingerPrintUtils.printStackTrace(e);
        }
        return -1;
    }

    /**
     * Scans from pos to the end of the line and parses the first run of digits, so "cpu MHz :
     * 1500.000" gives 1500 because the run stops at the dot. The String constructor with high byte
     * 0 maps each byte to the char of the same value, and -1 means no digit was found before the
     * newline.
     */
    private int extractValue(byte[] buffer, int pos) {
        while (pos < buffer.length && buffer[pos] != '\n') {
            if (Character.isDigit(buffer[pos])) {
                //Extract the run of digits starting here and convert to integer.
                int start = pos;
                pos++;
                while (pos < buffer.length && Character.isDigit(buffer[pos])) {
                    pos++;
                }
                String str = new String(buffer, 0, start, pos - start);
                return FingerPrintUtils.parseInt(str);
            }
            pos++;
        }
        return -1;
    }
}
