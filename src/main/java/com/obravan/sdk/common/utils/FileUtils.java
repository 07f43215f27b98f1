/*
 * Static helpers for local file work: existence checks, single-file and recursive deletion, zip
 * extraction, whole-file reads, UTF-8 writes and appends, and resolving the external storage root
 * with a per-game data directory beneath it. Most helpers log and return false or null on failure
 * rather than throwing. Both storage paths are computed together by getSDCardPath and cached in
 * static fields, which getSDCardGameDataPath relies on when its cache is empty. The public write
 * and append overloads all end in the private writeToFile(File, String, boolean).
 */
package com.obravan.sdk.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;
import com.obravan.permission.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    private static final String TAG = "ENJOY_GAME";

    /**
     * Stays null until getSDCardPath succeeds, and is set together with sdcardGameDataPath.
     */
    private static String sdcardPath;
    /**
     * Game data directory under sdcardPath, named by the game ID.
     */
    private static String sdcardGameDataPath;

    public FileUtils() {
    }

    /**
     * An exception from the File lookup is swallowed and reported as not existing.
     */
    public static boolean isFileExists(final String filePath) {
        boolean isExists = false;

        try {
            isExists = new File(filePath).exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExists;
    }

    public static boolean deleteFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            return deleteFile(new File(filePath));
        }
    }

    /**
     * Returns false for null or already-missing files, and also when delete fails or throws.
     */
    public static boolean deleteFile(final File file) {
        if (file != null && file.exists()) {
            boolean ret = false;

            try {
                ret = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        } else {
            return false;
        }
    }

    /**
     * Children are deleted depth-first before the directory itself, because File.delete cannot
     * remove a non-empty directory. Child results are ignored, so a failure shows up only as false
     * from the final delete.
     */
    public static boolean deleteDir(final File dir) {
        if (!dir.exists()) {
            return false;
        } else if (dir.isFile()) {
            return dir.delete();
        } else {
            final File[] subFiles = dir.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                final int nSubFiles = subFiles.length;

                for (int i = 0; i < nSubFiles; ++i) {
                    deleteDir(subFiles[i]);
                }
            }

            return dir.delete();
        }
    }

    /**
     * Extracts every entry of the zip at filePath under outputDir and returns true only if all
     * entries were written. Any exception, including one raised partway through the archive, is
     * logged and yields false, and entries already written stay on disk.
     */
    public static boolean unzipFile(final String filePath, String outputDir) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(outputDir)) {

            final byte[] buffer = new byte[8192];

            try {
                // The slash is needed because entry names are joined below by plain string
                // concatenation.
                if (!outputDir.endsWith("/")) {
                    outputDir = outputDir + "/";
                }

                File outDir = new File(outputDir);
                if (!outDir.isDirectory() && !outDir.mkdirs()) {
                    Log.e(TAG, "unzipFile mkdir fail => " + outputDir);
                    return false;
                }

                // The prefix ends with a separator so that a sibling such as /data/out2 does not
                // pass a startsWith check against /data/out.
                final String canonicalOutDir = outDir.getCanonicalPath();
                final String canonicalOutPrefix = canonicalOutDir.endsWith(File.separator)
                        ? canonicalOutDir : canonicalOutDir + File.separator;

                ZipInputStream zis =
                        new ZipInputStream(new BufferedInputStream(new FileInputStream(filePath), 8192));

                try {
                    ZipEntry ze;
                    String realFilePath;
                    while ((ze = zis.getNextEntry()) != null) {
                        realFilePath = outputDir + ze.getName();

                        if (App.IS_DEBUG_MODE) {
                            Log.d(TAG, "unzipFile extracting => " + realFilePath);
                        }

                        File realFile = new File(realFilePath);
                        final String canonicalRealPath = realFile.getCanonicalPath();
                        // An entry must resolve to the output directory itself or to a path inside
                        // it. An entry named ../x resolves outside and aborts the whole
                        // extraction.
                        if (!canonicalRealPath.equals(canonicalOutDir)
                                && !canonicalRealPath.startsWith(canonicalOutPrefix)) {
                            throw new IOException("Zip entry outside of output dir => " + ze.getName());
                        }
                        if (ze.isDirectory()) {
                            if (!realFile.isDirectory()) {
                                realFile.mkdirs();
                            }
                        } else {
                            // Parents are created because an archive may list a file before its
                            // directory entry, or without one.
                            File parentDir = realFile.getParentFile();
                            if (parentDir != null && !parentDir.isDirectory()) {
                                parentDir.mkdirs();
                            }

                            BufferedOutputStream fos =
                                    new BufferedOutputStream(new FileOutputStream(realFile), 8192);

                            try {
                                int bytesRead = 0;
                                while ((bytesRead = zis.read(buffer, 0, 8192)) != -1) {
                                    fos.write(buffer, 0, bytesRead);
                                }

                                zis.closeEntry();
                            } catch (Throwable e) {
                                fos.flush();
                                fos.close();
                                throw e;
                            }

                            fos.flush();
                            fos.close();
                        }
                    }
                } finally {
                    // Runs whether the loop finishes or throws.
                    IOUtils.close(zis);
                }

                return true;
            } catch (Exception e) {
                Log.e(TAG, "Unzip exception => " + e, e);
            }
        }

        return false;
    }

    public static boolean writeToFile(final String filePath, final String text) {
        // Empty text is rejected, so none of these helpers can create an empty file or truncate
        // one to zero length.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(text)) {
            final File file = new File(filePath);
            return writeToFile(file, text);
        } else {
            return false;
        }
    }

    public static boolean writeToFile(final File file, final String text) {
        if (file != null && !TextUtils.isEmpty(text)) {
            return writeToFile(file, text, false);
        } else {
            return false;
        }
    }

    public static boolean appendToFile(final String filePath, final String text) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(text)) {
            final File file = new File(filePath);
            return appendToFile(file, text);
        } else {
            return false;
        }
    }

    public static boolean appendToFile(final File file, final String text) {
        if (file != null && !TextUtils.isEmpty(text)) {
            return writeToFile(file, text, true);
        } else {
            return false;
        }
    }

    /**
     * Encodes text as UTF-8 and writes it in one call, truncating the file unless append is true.
     * The stream is closed in finally on both the success and failure paths.
     */
    private static boolean writeToFile(final File file, final String text, boolean append) {
        if (file != null && !TextUtils.isEmpty(text)) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, append);
                fos.write(text.getBytes("UTF-8"));
                return true;
            } catch (Exception e) {
                Log.e(TAG, "writeToFile Error => " + e, e);
                e.printStackTrace();
                return false;
            } finally {
                IOUtils.close(fos);
            }
        } else {
            return false;
        }
    }

    /**
     * Reads the whole file into memory in 4 KB chunks and returns null if opening or reading
     * fails. An empty file yields a zero-length array, not null.
     */
    public static byte[] readFile(final File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        byte[] ret = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            while (true) {
                int n = fis.read(buf);
                if (n == -1) {
                    break;
                }

                baos.write(buf, 0, n);
            }

            ret = baos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "readFile Error => " + e + " : " + file.getAbsolutePath());
        } finally {
            IOUtils.close(fis);
            IOUtils.close(baos);
        }
        return ret;
    }

    public static String readTextFile(final String path) {
        return readTextFile(new File(path), "UTF-8");
    }

    public static String readTextFile(final File file) {
        return readTextFile(file, "UTF-8");
    }

    /**
     * Returns null when the file cannot be read or the charset name is not supported.
     */
    public static String readTextFile(final File file, final String charset) {

        final byte[] bytes = readFile(file);
        if (bytes == null) {
            return null;
        }

        try {
            return new String(bytes, charset);
        } catch (Exception e) {
            Log.e(TAG, "readTextFile Error => " + e);
        }
        return null;
    }

    /**
     * Succeeds if the path already is a directory or is created along with its missing parents. An
     * existing regular file at the path yields false.
     */
    public static boolean forcePath(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        try {
            File file = new File(filePath);
            if (file.exists()) {
                return file.isDirectory();
            } else {
                return file.mkdirs();
            }
        } catch (Exception e) {
            Log.e(TAG, "ForcePath Exception => " + filePath + " : " + e, e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the external storage root only when a per-game directory beneath it exists or can be
     * made, and is readable and writable; both paths are cached on success. If PermissionHelper
     * reports that a request is needed and write-storage permission is not granted, it returns
     * null without touching storage.
     */
    public static String getSDCardPath() {
        if (sdcardPath != null) {
            return sdcardPath;
        }

        if (PermissionHelper.needRequestPermission(GameApplication.getInstance())) {
            if (ActivityCompat.checkSelfPermission(GameApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }

        try {
            // Storage is tried when it is mounted, or when it is built in rather than removable.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable()) {

                String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                Log.d(TAG, "External Storage Path = " + absolutePath);
                if (TextUtils.isEmpty(absolutePath)) {
                    Log.w(TAG, "External Storage is unavailable.");
                    return null;
                }

                String filePath = absolutePath + File.separator + BaseUtils.getGameID(GameApplication.getInstance());
                Log.d(TAG, "External Storage Path = " + filePath);

                File file = new File(filePath);
                // If the directory exists but fails the directory, read or write check, control
                // falls through to the final return null. Nothing is cached in that case, so the
                // next call repeats the whole check.
                if (file.exists() || file.mkdirs()) {
                    // Paths are cached only once the game data directory is usable
                    if (file.isDirectory() && file.canRead() && file.canWrite()) {
                        Log.d(TAG, "External Storage Path Check OK => " + filePath);
                        sdcardGameDataPath = filePath;
                        sdcardPath = absolutePath;
                        return sdcardPath;
                    }
                } else {
                    Log.e(TAG, "External Storage Path Check Fail => " + filePath);
                    return null;
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Get External Storage Path Failed : " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * On a cache miss, getSDCardPath is called only to fill both caches. The result stays null
     * whenever that lookup fails.
     */
    public static String getSDCardGameDataPath() {
        if (sdcardGameDataPath != null) {
            return sdcardGameDataPath;
        }

        getSDCardPath();
        return sdcardGameDataPath;
    }
}
