/*
 * Saves crash, ANR and manual log reports as JSON files and later posts them to a collection
 * endpoint. postGzipLog serializes a LogUploadInfo with Gson and writes it through restoreFile to
 * a path from getRestoreFilePath, whose name carries `_to_upload` and a bug-type suffix; it then
 * trims each suffix group to a count limit. postRemainedCrashFiles scans the upload directory and
 * passes each `_to_upload` file to repostGzipLog, which reads it on a new thread and hands the
 * text to upload. The file is deleted only when the server replies with code "A00000". Every field
 * and method is static, so no instance state exists.
 */
package com.iqiyi.game.bingo.logupload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.CrashReporterUtils;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

/**
 * 全局log上传类（供GCS外部调用）
 * 1.保存：入口方法postGzipLog，根据给定参数生成log_json，并根据log文件类型保存为`_to_upload`的文件；保存失败则删除原log文件
 * 2.重发：入口方法postRemainedCrashFiles，删除非指定格式的文件，对`_to_upload`文件进行上传，上传成功后删除
 */
public class LogUploadControl {
    private static final String TAG="GCSLogUploadControl";
    /**
     * Limit for `.jca` (java crash) files, passed to delCrashFilesIfOutOfLimit at the end of
     * postGzipLog.
     */
    private static final int MAX_FILE_NUM_JAVA_CRASH = 20;
    /**
     * Limit shared by the `.log` and `.nca` groups.
     */
    private static final int MAX_FILE_NUM_NATIVE_CRASH= 10;
    private static final int MAX_FILE_NUM_ANR = 10;
    private static final int MAX_FILE_NUM_MANUAL_UPLOAD = 10;
    /**
     * Public and not final: upload reads it on each call, so assigning it redirects every later
     * upload.
     */
    public static String UPLOAD_URL = "https://tracker.example/naja/log/collect_log";
    public static String BUG_TYPE_NATIVE_CRASH = "native_crash";
    public static String BUG_TYPE_ANR = "anr";
    public static String BUG_TYPE_JAVA_CRASH = "java_crash";
    public static String BUG_TYPE_QIYIPLAY_MANUAL_UPLOAD_DEF = "qiyiPlay_manual_upload_bug_def";
    public static String FILE_PATH_NATIVE_CRASH ="/data/tombstones/tombstone_00";
    /**
     * Marker in stored file names; postRemainedCrashFiles picks pending files by testing for it in
     * the absolute path.
     */
    public static final String TAG_UPLOAD_FAILED = "_to_upload";
    public final static String INTENT_ACTION_QIYIPLAY_WARNING_UPDATE_SUC =  "com.gitv.tvappstore.action.WARNING_UPDATE_SUC";
    public final static String INTENT_KEY_QIYIPLAY_WARNINGTYPE =  "warningtype";
    public final static String INTENT_KEY_QIYIPLAY_LOGFILEPATH =  "logfilepath";

    /**
     * Serializes logUploadInfo to json and stores it as a `_to_upload` file for a later upload.
     * If storing fails twice, the original log file is deleted. Finally old files beyond the limits are removed.
     *
     * @param logUploadInfo info to serialize
     * @param logFile original log file path
     * @param bugtype bug type, decides the suffix of the stored file
     */
    public static void postGzipLog(final LogUploadInfo logUploadInfo, final String logFile, final String bugtype) {

        // A null info or empty path stops here, so no file is written and no trimming is done.
        if (TextUtils.isEmpty(logFile) || logUploadInfo == null) {
            AppLog.e("postGzipLog: crashFile or logUploadInfo null");
            return;
        }
        AppLog.d("run: postGzipLog in, crashFile=" + logFile);
        /**
         * 将logUploadInfo转化为字符串
         */
        final Gson gson = new Gson();
        String logJson = gson.toJson(logUploadInfo);
        AppLog.v("send logJson: " + logJson);
        /**
         * 保存为待上传文件，失败时重试一次
         */
        String restoreFilepath = restoreFile(bugtype,logFile, logJson);
        // restoreFile returns empty only for empty inputs or when no path can be built; a write
        // exception still returns the path, so this retry runs only in those cases.
        if (TextUtils.isEmpty(restoreFilepath)) {
            restoreFilepath = restoreFile(bugtype,logFile, logJson);
        }
        // After two empty results the original log file is removed, so it is not left behind
        // without a stored copy.
        if (TextUtils.isEmpty(restoreFilepath)) {
            final File file = new File(logFile);
            if (file.exists()) {
                boolean deleted = file.delete();
                AppLog.d("postGzipLog fail: delete crash file:" + logFile+", success:"+deleted);
            }
        }
        /**
         * 删除超过最大数的report文件（jca保留20个，其他保留10个）
         */
        CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_JAVA_CRASH, false, new CrashReporterUtils.CrashFileFilter(".jca",null));

        // `.log` is the suffix for bug types other than ANR, java crash and native crash, such as
        // the manual upload type, and these files share the native crash limit of 10.
        CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_NATIVE_CRASH, false, new CrashReporterUtils.CrashFileFilter(".log",null));

        CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_NATIVE_CRASH, false, new CrashReporterUtils.CrashFileFilter(".nca",null));

        CrashReporterUtils.delCrashFilesIfOutOfLimit(StorageConfigMgr.getInstance().getBingoUploadDir(), MAX_FILE_NUM_ANR, false, new CrashReporterUtils.CrashFileFilter(".anr",null));
    }

    /**
     * Returns at once, and each call starts its own thread, so postRemainedCrashFiles runs one
     * concurrent upload per pending file.
     */
    private static void repostGzipLog(final String repostFile) {
        if (TextUtils.isEmpty(repostFile)) {
            AppLog.e("repostGzipLog: repostFile null");
            return;
        }
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.d("run: repostGzipLog in, repostFile=" + repostFile);
                BufferedReader bufferedReader = null;
                StringBuilder sb = new StringBuilder();
                try {
                    bufferedReader = new BufferedReader(new FileReader(repostFile));
                    try {
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // Each line gets a leading newline. Gson's default output has no line
                            // breaks, so the text is usually a newline followed by the stored
                            // JSON.
                            sb.append("\n" + line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // If the file cannot be read, sb stays empty; upload then returns false and the
                // file is kept.
                String logJson = sb.toString();
                AppLog.v("resend logJson: " + logJson);
                boolean upRet = upload(logJson);
                // On failure the file stays on disk for the next postRemainedCrashFiles call.
                if (upRet) {
                    final File file = new File(repostFile);
                    if (file.exists()) {
                        boolean signle = file.delete();
                        AppLog.d("repostGzipLog: delete crash file:" + repostFile + ", success:" + signle);
                    }
                }

            }
        });
        task.start();

    }

    /**
     * Entry point for resending pending files from the upload directory.
     */
    public static void postRemainedCrashFiles() {
        AppLog.d("postRemainedCrashFiles: in");

        File fdir = new File(StorageConfigMgr.getInstance().getBingoUploadDir());
        if (!fdir.exists()) {
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read; that case
        // falls through and does nothing.
        File[] files = fdir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null && files[i].exists()) {
                    String fileName = files[i].getAbsolutePath();
                    if (!TextUtils.isEmpty(fileName)) {
                        if (fileName.contains(TAG_UPLOAD_FAILED)) {
                            //发送`_to_upload`文件
                            repostGzipLog(fileName);
                        } else {
                            // Files with neither the marker nor "report_info_" in their name are
                            // deleted; "report_info_" files are kept but not sent.
                            if (!files[i].getName().contains("report_info_")){
                                //删除非规定格式
                                boolean single = files[i].delete();
                                AppLog.d("postRemainedCrashFiles: delete unexpected file:" + fileName + ", success:" + single);
                            }

                        }
                    }

                }
            }
        }
    }

    /**
     * Sends logJson as a gzip-compressed POST body. It returns true only for HTTP 200 with a JSON
     * reply whose code is "A00000"; empty input, exceptions and any other reply give false.
     */
    private static boolean upload(String logJson) {
        if (TextUtils.isEmpty(logJson)) {
            AppLog.e("upload error: json null");
            return false;
        }
        boolean ret = false;
        HttpURLConnection connection = null;
        OutputStream ous = null;
        BufferedWriter writer = null;
        BufferedReader reader = null;
        InputStream is = null;
        try {
            URL url = new URL(UPLOAD_URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            // Tells the server that the body written below is gzip data.
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestMethod("POST");
            connection.connect();
            ous = new GZIPOutputStream(connection.getOutputStream());
            // No charset is given, so the platform default is used; on Android that is UTF-8,
            // which matches the Content-Type header.
            writer = new BufferedWriter(new OutputStreamWriter(ous));
            writer.write(logJson);
            writer.flush();
            // Closing the GZIP stream writes the compressed trailer before the response is read;
            // writer.close and the finally block then close the streams again.
            ous.close();
            writer.close();
            // getResponseCode completes the request and reads the status line; any status other
            // than 200 leaves ret false.
            final int resCode = connection.getResponseCode();
            AppLog.v("upload res code:" + resCode);
            if (resCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String inputLine;
                StringBuffer resultBuffer = new StringBuffer();
                while ((inputLine = reader.readLine()) != null) {
                    resultBuffer.append(inputLine);
                }
                is.close();
                reader.close();
                AppLog.v("upload respond:" + resultBuffer.toString());
                LogUploadResponse res = new Gson().fromJson(resultBuffer.toString(), LogUploadResponse.class);
                // For example, a 200 reply carrying a different code returns false, so
                // repostGzipLog keeps the file for a later retry.
                ret = (res != null && "A00000".equals(res.getCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ous != null) {
                try {
                    ous.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // If URL creation or openConnection threw, connection is null and the
                // NullPointerException raised here is caught.
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Deletes logFile unless bugType is native crash or ANR.
     */
    private static void deleteCrashFileInUploadDir(String bugType,String logFile) {
        if (TextUtils.isEmpty(logFile)) {
            AppLog.e("deleteCrashFileInUploadDir: crashFile null");
            return;
        }
        if(!(BUG_TYPE_NATIVE_CRASH.equals(bugType)||BUG_TYPE_ANR.equals(bugType))){
            final File file = new File(logFile);
            if (file.exists()) {
                boolean signle = file.delete();
                AppLog.d("deleteCrashFileInUploadDir: delete crash file:" + logFile + ", success:" + signle);
            }
        }
    }

    /**
     * Writes json to the path from getRestoreFilePath and returns that path. A write exception is
     * only logged, so the path is still returned.
     */
    private static String restoreFile(String bugType, String originFile, String json) {

        AppLog.d("restoreFile: in, originFile=" + originFile);
        if (TextUtils.isEmpty(originFile) || TextUtils.isEmpty(json)) {
            AppLog.e("restoreFileIfUploadFailed: originFile or json null");
            return null;
        }
        String restoreFilepath = getRestoreFilePath(bugType,originFile);
        if (TextUtils.isEmpty(restoreFilepath)) {
            AppLog.e("restoreFileIfUploadFailed error restoreFilepath:"+restoreFilepath);
            return null;
        }
        final File file = new File(restoreFilepath);
        OutputStream fos = null;
        BufferedWriter writer = null;
        try {
            // FileOutputStream creates or truncates the file. The millisecond timestamp in the
            // name keeps repeated saves of one origin apart unless two fall in the same
            // millisecond.
            fos = new FileOutputStream(file);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            writer.write(json);
            writer.flush();
            fos.close();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // length() gives 0 when the file was never created.
        AppLog.i("KPI bingo restore length:" + file.length());
        return restoreFilepath;
    }

    /**
     * Builds origin + "_" + current millis + `_to_upload` + suffix, with the suffix chosen by bug
     * type.
     */
    private static String getRestoreFilePath(String bugType,String originFile) {
        if (TextUtils.isEmpty(originFile)) {
            AppLog.e("getRestoreFilePath: originFile null");
            return null;
        }
        // Default suffix for any bug type not matched below, the manual upload type included.
        String suffix = ".log";
        if(BUG_TYPE_ANR.equals(bugType)){
            suffix = ".anr";
            // ANR and native crash paths are first passed through getCrashUpLoadPath; java crash
            // and other types keep originFile as given.
            originFile =  CrashReporterUtils.getCrashUpLoadPath(originFile);
        }else if(BUG_TYPE_JAVA_CRASH.equals(bugType)){
            suffix = ".jca" ;
        }else if(BUG_TYPE_NATIVE_CRASH.equals(bugType)){
            suffix = ".nca";
            originFile = CrashReporterUtils.getCrashUpLoadPath(originFile);
        }
        // Example: java crash, originFile "/d/report_info_a" and millis 1234567890123 give
        // "/d/report_info_a_1234567890123_to_upload.jca".
        String restoreFilepath = originFile + "_" + System.currentTimeMillis() + TAG_UPLOAD_FAILED + suffix;
        AppLog.d("getRestoreFilePath: return:" + restoreFilepath);
        return restoreFilepath;
    }




}
