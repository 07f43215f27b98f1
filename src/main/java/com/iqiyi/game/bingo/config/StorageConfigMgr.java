/*
 * Resolves the directories for crash and ANR reports from the application Context saved by init,
 * and holds the file suffixes and tag prefixes the reporters share. The upload directory is the
 * internal files directory plus the bingo_report folder. init creates that folder and first
 * deletes a plain file of the same name. init must run before any getter, because each getter
 * dereferences the saved Context.
 */
package com.iqiyi.game.bingo.config;

import android.content.Context;

import java.io.File;

public class StorageConfigMgr {
    public static final String FILE_POSTFIX_JAVA_CRASH = ".jca";
    public static final String FILE_POSTFIX_NATIVE_CRASH = ".nca";
    public static final String FILE_POSTFIX_ANR = ".anr";
    public static final String FILE_POSTFIX_MANUAL_UPLOAD = ".log";

    public static final String REPORT_INFO_BASETAG = "report_info_";

    protected static final String CRASH_DIR = "bingo_report";

    private Context mContext;

    private static StorageConfigMgr instance = null;

    /**
     * Only needBackupToExternal reads this flag, and no code in this class ever sets it to true.
     */
    protected boolean bNeedBackupToExternal = false;


    private StorageConfigMgr() {

    }

    public synchronized static StorageConfigMgr getInstance() {
        if (instance == null) {
            instance = new StorageConfigMgr();
        }
        return instance;
    }

    public void init(Context context) {
        // The application Context is kept rather than the caller's, so holding it in this
        // singleton does not pin an Activity.
        mContext = context.getApplicationContext();
        String crashDirPath = getBingoUploadDir();
        File crashDir = new File(crashDirPath);
        if (!crashDir.exists() || !crashDir.isDirectory()) {
            try {
                if (crashDir.isFile()) {
                    crashDir.delete();

                }
                crashDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getBingoMainDir() {
        return mContext.getFilesDir().getAbsolutePath();
    }

    public String getBingoBackupDir() {
        return mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + CRASH_DIR;
    }

    public String getBingoUploadDir() {
        // Goes through the singleton, which is this same object, so the path is the main files
        // directory followed by bingo_report.
        return getInstance().getBingoMainDir() + File.separator + CRASH_DIR;
    }

    public boolean needBackupToExternal() {
        return bNeedBackupToExternal;
    }


}
