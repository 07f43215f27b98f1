/*
 * Keeps the device fingerprint and the device environment string in two local stores:
 * SharedPreferences through FpSpHelper, and small files under the app's files directory. In
 * SharedPreferences the fingerprint is stored as four separate keys; in its file it is one Base64
 * line of JSON. The environment string is stored as it is. Fingerprint reads can check expiry
 * through FingerPrintUtils and then throw FingerPrintExpiredException. Successful fingerprint
 * reads and the environment-string SharedPreferences accessors also copy their values into static
 * FingerPintHelper fields.
 */
package com.velreren.security.fingerprint.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFingerPrintCacheHelper {
    private final static String LOG_TAG = LocalFingerPrintCacheHelper.class.getSimpleName();

    /**
     * JSON keys of the file record that writeFingerPrintToFile writes and parse reads back.
     */
    private final static String FINGER_PRINT = "dfp";
    private final static String LAST_GET_TIME = "last_time";
    private final static String EXP_TIME = "exp_time";
    private final static String TTL = "ttl";

    /**
     * SharedPreferences keys. Every fingerprint field, including the save time, is stored as a
     * string.
     */
    private final static String KEY_DFP = "DFP_DEV_FP";
    private final static String KEY_EXPIRT_TIME = "DFP_FP_EXP_TIME";
    private final static String KEY_TTL = "DFP_TTL";
    private final static String KEY_LAST_SAVE_TIME = "DFP_LAST_GET_TIME";
    private final static String KEY_DEV_ENV_INFO = "DFP_DEV_ENV_INFO";

    /**
     * Both files are written to the "finger" subdirectory. The readers look directly in the files
     * directory first.
     */
    private final static String FINGER_PRINT_PATH = "finger";
    private final static String FINGER_PRINT_FILE_NAME = "fingerprint";
    private final static String DEV_INFO_PATH = "finger";
    private final static String DEV_INFO_FILE_NAME = "dev_env_data";
    private Context context;


    public LocalFingerPrintCacheHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored fingerprint, or null when context is null or nothing is stored. With
     * usingExpired true, an expired entry throws before anything is copied to FingerPintHelper, so
     * the static fields keep their previous values. With false, the entry is returned whatever its
     * age. A missing save time is parsed from the default "0".
     */
    public String readFingerPrintFromSP(boolean usingExpired) throws
            FingerPrintExpiredException {
        if (context == null) {
            return null;
        }

        String fingerprint = FpSpHelper.get(context, KEY_DFP, null);
        String expirtTime = FpSpHelper.get(context, KEY_EXPIRT_TIME, null);
        String ttl = FpSpHelper.get(context, KEY_TTL, null);
        long lastSaveTime = FingerPrintUtils.parseLong(FpSpHelper.get(context, KEY_LAST_SAVE_TIME, "0"));

        if (!FingerPrintUtils.isEmpty(fingerprint)) {
            if (usingExpired && isDfpExpired(ttl, expirtTime, lastSaveTime)) {
                throw new FingerPrintExpiredException("FingerPrint is expired");
            }

            FingerPintHelper.dfp = fingerprint;
            FingerPintHelper.expirtTime = expirtTime;
            FingerPintHelper.ttl = ttl;
            FingerPintHelper.lastSaveTime = lastSaveTime;
            return fingerprint;
        }

        return null;
    }

    /**
     * Runs the expiry check.
     */
    public String readFingerPrintFromSP() throws FingerPrintExpiredException {
        return readFingerPrintFromSP(true);
    }

    /**
     * lastGetTime is stored as its decimal text and read back with FingerPrintUtils.parseLong.
     */
    public void writeFingerPrintToSP(FingerPrintData fingerPrintData, long lastGetTime) {
        if (context == null || fingerPrintData == null) {
            return;
        }

        FpSpHelper.set(context, KEY_DFP, fingerPrintData.getFingerPrint());
        FpSpHelper.set(context, KEY_EXPIRT_TIME, fingerPrintData.getExpireTime());
        FpSpHelper.set(context, KEY_TTL, fingerPrintData.getTtl());
        FpSpHelper.set(context, KEY_LAST_SAVE_TIME, String.valueOf
                (lastGetTime));
    }

    /**
     * Reads the first line of the fingerprint file, Base64-decodes it and parses the JSON record
     * through parse. Returns null when no file exists, the line is empty, the read fails or the
     * text is not valid Base64. FingerPrintExpiredException from parse is not caught here and
     * reaches the caller.
     */
    public String readFingerPrintFromFile(boolean usingExpired) throws FingerPrintExpiredException {
        if (context == null) {
            return null;
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // The top-level path is tried before the "finger" subdirectory, so a file at
            // filesDir/fingerprint is used if both exist.
            File file = new File(context.getFilesDir(), FINGER_PRINT_FILE_NAME);
            if (!file.exists()) {
                file = new File(context.getFilesDir() + File.separator + FINGER_PRINT_PATH,
                        FINGER_PRINT_FILE_NAME);
                if (!file.exists()) {
                    return null;
                }
            }

            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);


            // Only one line is read; the writer encodes with NO_WRAP, so the whole record is on
            // that line.
            String line = bufferedReader.readLine();
            if (!FingerPrintUtils.isEmpty(line)) {
                // new String uses the platform default charset, the same one formal.getBytes()
                // uses in writeFingerPrintToFile.
                return parse(new String(Base64.decode(line, Base64.NO_WRAP)), usingExpired);
            }
        } catch (IOException | IllegalArgumentException e) {
            FpDebugLog.log(LOG_TAG,"Read file exception: ", e.getMessage());
        }finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, "Read fingerprint from file failed, IOException e : ", e.getMessage());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }

        return null;
    }

    public String readFingerPrintFromFile() throws FingerPrintExpiredException {
        return readFingerPrintFromFile(true);
    }

    /**
     * Builds the JSON record, Base64-encodes it as a single line and hands it to
     * FingerPrintUtils.savaToFile under filesDir/finger. A JSON error is logged and reported
     * through saveErrDateToFile, and nothing is written.
     */
    public void writeFingerPrintToFile(FingerPrintData fingerPrintData, long lastGetTime) {
        if (context == null || fingerPrintData == null) {
            return;
        }

        JSONObject jsonObject;
        String formal = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put(FINGER_PRINT, fingerPrintData.getFingerPrint());
            jsonObject.put(EXP_TIME, fingerPrintData.getExpireTime());
            jsonObject.put(TTL, fingerPrintData.getTtl());
            // Stored here as a number, unlike the string form in SharedPreferences; parse reads it
            // back with optLong.
            jsonObject.put(LAST_GET_TIME, lastGetTime);
            formal = jsonObject.toString();
        } catch (JSONException e) {
            FpDebugLog.log(LOG_TAG, e.getMessage());
            FingerPrintUtils.saveErrDateToFile(context, fingerPrintData.getFingerPrint(), 3, "convert date to Json exception" + e.getMessage());
            return;
        }

        String mPath = context.getFilesDir() + File.separator + FINGER_PRINT_PATH;
        String data = Base64.encodeToString(formal.getBytes(), Base64.NO_WRAP);
        FingerPrintUtils.savaToFile(context, mPath, FINGER_PRINT_FILE_NAME, data, false, true, fingerPrintData.getFingerPrint());
    }

    /**
     * Ignores null or empty input, so this method never clears a stored value.
     */
    public void writeDevInfoDataToBigSP(String devInfoData) {
        if (context == null || TextUtils.isEmpty(devInfoData)) {
            return;
        }

        FingerPintHelper.dim = devInfoData;
        FpSpHelper.set(context, KEY_DEV_ENV_INFO, devInfoData);
    }

    public String readDevInfoDataFromBigSP() {
        if (context == null) {
            return null;
        }

        // The default is "" rather than null, so a missing entry returns "" and also sets
        // FingerPintHelper.dim to "".
        String devInfoData = FpSpHelper.get(context, KEY_DEV_ENV_INFO, "");
        FingerPintHelper.dim = devInfoData;

        return devInfoData;
    }

    /**
     * Stored as plain text, without the Base64 step used for the fingerprint file.
     */
    public void writeDevInfoDataToFile(String devInfoData) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(devInfoData)) {
            return;
        }

        String path = context.getFilesDir() + File.separator + DEV_INFO_PATH;
        FingerPrintUtils.savaToFile(context, path, DEV_INFO_FILE_NAME, devInfoData, false, false, null);
    }

    /**
     * Joins every line of the file with no separator, so line breaks in the stored text are lost.
     * Returns null when the file is missing or empty, or when a read error happens before the text
     * is built.
     */
    public String readDevInfoDataFromFile() {
        if (context == null) {
            return null;
        }

        File file = new File(context.getFilesDir(), DEV_INFO_FILE_NAME);
        if (!file.exists()) {
            file = new File(context.getFilesDir() + File.separator + DEV_INFO_PATH,
                    DEV_INFO_FILE_NAME);
            if (!file.exists()) {
                return null;
            }
        }

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        String devInfoData = null;
        StringBuilder builder = new StringBuilder();
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            devInfoData = builder.toString();
            if (TextUtils.isEmpty(devInfoData)) {
                return null;
            }
        } catch (IOException e) {
            FpDebugLog.log(LOG_TAG, e.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    FpDebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }

        return devInfoData;
    }

    /**
     * Missing keys read as "" from optString and as 0 from optLong. An empty fingerprint returns
     * null with no expiry check. Otherwise the requested expiry check runs before the static
     * fields are set, as in readFingerPrintFromSP.
     */
    private String parse(String response, boolean usingExpired) throws FingerPrintExpiredException {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        JSONObject formal;
        try {
            formal = new JSONObject(response);

            String fingerprint = formal.optString(FINGER_PRINT);
            String expirtTime = formal.optString(EXP_TIME);
            String ttl = formal.optString(TTL);
            long lastSaveTime = formal.optLong(LAST_GET_TIME);
            if (!TextUtils.isEmpty(fingerprint)) {
                if (usingExpired && isDfpExpired(ttl, expirtTime, lastSaveTime)) {
                    throw new FingerPrintExpiredException("FingerPrint is expired");
                }

                FingerPintHelper.dfp = fingerprint;
                FingerPintHelper.expirtTime = expirtTime;
                FingerPintHelper.ttl = ttl;
                FingerPintHelper.lastSaveTime = lastSaveTime;

                return fingerprint;
            }

        } catch (JSONException e) {
            FpDebugLog.log(LOG_TAG, e.getMessage());
        }

        return null;
    }

    private boolean isDfpExpired(String ttl, String expirtTime, long lastSaveTime) {
        return FingerPrintUtils.isDfpExpired(ttl, expirtTime, lastSaveTime);
    }

    /**
     * Reads any SharedPreferences key through FpSpHelper with null as the default value. Returns
     * null when context is null.
     */
    public String readSharedPreference(String key) {
        if (context == null) {
            return null;
        }

        String valueString = FpSpHelper.get(context, key, null);
        return  valueString;
    }

    public void writeSharedPreference(String key, String value) {
        if (context == null) {
            return;
        }

        FpSpHelper.set(context, key, value);
    }
}
