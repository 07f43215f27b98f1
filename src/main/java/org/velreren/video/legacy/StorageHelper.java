/*
 * Reads and writes id values in files under the public Downloads directory, behind storage
 * permission checks. Reads try a plain file in ".ids" named by the key, then an encrypted ".cfg"
 * file in ".secIds" named by the key's MD5, then the same encrypted layout inside a dot-folder
 * named after the app's package. Writes go only to that package folder and encrypt the value.
 * Lookups return an empty string when permission, directory or content is missing.
 */
package org.velreren.video.legacy;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;

import org.velreren.video.security.AESUtil;
import org.velreren.video.security.MD5Util;
import org.velreren.video.util.FileUtil;

class StorageHelper {

    /**
     * Single-value file names, passed in as keys. The plain layout uses them directly as file
     * names, and the encrypted layouts hash them.
     */
    static final String QYIDFILE = "qyid_v1.txt";
    static final String IMEIFILE = "imei_v1.txt";
    static final String MACFILE = "md5_mac_v1x.txt";
    static final String OPENUDIDFILE = "openudid_v1.txt";

    private static final String QY_SAVE_DIR = ".ids";
    private static final String QY_SEC_SAVE_DIR = ".secIds";


    public String getDataFromFile (Context context, String key) {
        // On API 16 and later the read permission is checked. Earlier releases have no separate
        // read permission, so the write permission is checked instead.
        boolean granted = ContextCompat.checkSelfPermission(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                        Manifest.permission.READ_EXTERNAL_STORAGE : Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!granted) {
            return "";
        }

        String qyId = getFromIqiyiCache(context, key);
        if (!TextUtils.isEmpty(qyId)) {
            return qyId;
        }

        // The app-specific copy is consulted only after both shared locations come back empty.
        qyId = getFromAppFile(context, key);
        return qyId;
    }

    public void saveDataToFile (Context context, String key, String value) {
        // Writing needs the write permission on every API level; without it, the call does
        // nothing.
        boolean granted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!granted) {
            return;
        }

        saveToAppFile(context, key, value);
    }

    /**
     * Tries the plain file first and the encrypted shared file second.
     */
    private String getFromIqiyiCache(Context context, String key) {
        String qyId;

        qyId = getFromLegacyFile(context, key);
        if (TextUtils.isEmpty(qyId)) {
            qyId = getFromSecretFile(context, key);
        }

        return qyId;
    }

    private String getFromAppFile(Context context, String key) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return "";
        }

        // Path is Downloads/.<package name>/.secIds, the same directory that saveToAppFile writes
        // into.
        File saveDir = new File(dir, "." + context.getPackageName() + "/" + QY_SEC_SAVE_DIR);
        if (saveDir.exists()) {
            // File name is the key's MD5 plus ".cfg". The content is decrypted, and an empty
            // decrypted result is reported as missing.
            String fileName = MD5Util.toMd5(key) + ".cfg";
            String content = FileUtil.getFileContent(new File(saveDir, fileName));
            if (!TextUtils.isEmpty(content)) {
                content = AESUtil.decryptLegacy(content);
            }
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }

        return "";
    }

    private String getFromLegacyFile(Context context, String key) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return "";
        }

        File saveDir = new File(dir, QY_SAVE_DIR);
        if (saveDir.exists()) {
            // The key is used as the raw file name, and the content is read without decryption.
            String content = FileUtil.getFileContent(new File(saveDir, key));
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }

        return "";
    }

    private String getFromSecretFile(Context context, String key) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return "";
        }

        File saveDir = new File(dir, QY_SEC_SAVE_DIR);
        if (saveDir.exists()) {
            String fileName = MD5Util.toMd5(key) + ".cfg";
            String content = FileUtil.getFileContent(new File(saveDir, fileName));
            if (!TextUtils.isEmpty(content)) {
                content = AESUtil.decryptLegacy(content);
            }
            if (!TextUtils.isEmpty(content)) {
                return content;
            }
        }

        return "";
    }

    private void saveToAppFile(Context context, String key, String value) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            return;
        }

        File saveDir = new File(dir, "." + context.getPackageName() + "/" + QY_SEC_SAVE_DIR);
        if (!saveDir.exists()) {
            // Creates any missing parent folders, so the first save works on a fresh device.
            saveDir.mkdirs();
        }

        // If encryption yields an empty string, nothing is written and any older file stays in
        // place.
        String content = AESUtil.encryptLegacy(value);
        if (!TextUtils.isEmpty(content)) {
            String fileName = MD5Util.toMd5(key) + ".cfg";
            FileUtil.writeToFile(new File(saveDir, fileName), content);
        }
    }
}
