/*
 * Gets a game plugin APK ready and then loads it, after the user grants permissions. Three jobs
 * run side by side. One background thread writes the personality images out as PNG files. Another
 * reads the login-method flags from a config file on external storage. handleDownload checks that
 * the plugin APK from assets is present and matches its stored MD5 and version data, and copies it
 * again if not. Each background thread sets a static flag when it is done, and the handler polls
 * both flags every 100 ms before it calls loadPlugin, which subclasses can override. Failures are
 * shown to the user as a toast and reported through the static remote listener.
 */
package com.selnorio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.generic.CrashReportParams;
import com.iqiyi.sdk.platform.GamePlatformCheckPermissionListener;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.PermissionCheckActivity;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameConstants;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginManager;
import com.selnorio.plugin.utils.GameUtils;
import com.selnorio.plugin.utils.PersonalityImageResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatform {
    /**
     * Set by the setPersonalityImg thread once the images are exported or found current. Being
     * static, it is shared by all instances, and nothing here ever sets it back to false.
     */
    protected static boolean isSetPersonalityImgFinish;
    /**
     * Set in the finally block of getCgCfg, so it becomes true even when the config file is
     * missing, unreadable or not valid JSON.
     */
    protected static boolean isGetCgCfgFinish;
    /**
     * Remote callback that receives failure messages. It may be null, and each use checks it
     * first.
     */
    protected static RemoteGamePlatformInitListener listener;
    /**
     * This and the next three fields are filled by the getCgCfg thread. They stay null if
     * config.json does not exist, and optString returns an empty string for any absent key.
     */
    protected String wechatLogin;
    protected String qqLogin;
    protected String thirdLogin;
    protected String iqiyiLogin;

    /**
     * Each message carries the Activity and re-arms itself until both flags are true. For example,
     * if the images take 250 ms, the first messages see the flag false and re-post. A later
     * message finds both flags set and loads the plugin from the same path that handleDownload
     * checked.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every sender in this class puts the Activity in msg.obj, and the cast depends on
            // that.
            final Activity activity = (Activity) msg.obj;
            if (isSetPersonalityImgFinish && isGetCgCfgFinish) {
                loadPlugin(activity, GameConfigs.GAMEID, new File(GamePluginManager.getPluginPath() + "/" +
                        GameConfigs.PLUGIN_FILE_NAME + ".apk"));
            } else {
                // Posts a fresh message rather than reusing msg, since msg is recycled once
                // handleMessage returns.
                Message handlerMsg = handler.obtainMessage();
                handlerMsg.obj = activity;
                GameLog.log_i("BasePlatform looping........");
                handler.sendMessageDelayed(handlerMsg, 100);
            }
        }
    };

    /**
     * @brief BasePlatform
     * @description TODO : check the permission
     **/
    protected void startPermissionsActivity(final Activity activity) {
        GameLog.log_i("startPermissionsActivity");
        // The listener is registered statically before the activity starts, so
        // PermissionCheckActivity can report back through it.
        PermissionCheckActivity.setPermissionListener(new GamePlatformCheckPermissionListener() {
            @Override
            public void onDeny() {
                // On denial, no setup work starts, so the handler is never posted and loadPlugin
                // is not reached.
                Toast.makeText(activity, GameConfigs.getUnPermissionString(), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    try {
                        listener.onFail(GameConfigs.getUnPermissionString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAllow() {
                // Both background tasks start before handleDownload, and handleDownload's posted
                // message waits on their flags, so the three can finish in any order.
                setPersonalityImg(activity);
                getCgCfg();
                handleDownload(activity, GameConfigs.GAMEID);
            }
        });
        Intent intent = new Intent();
        intent.setClass(activity, PermissionCheckActivity.class);
        activity.startActivity(intent);
    }

    /**
     * @brief BasePlatform
     * @description TODO : copy the files to a place in your phone
     **/
    protected void setPersonalityImg(Context mContext){
        // Copied into a final local so the anonymous Runnable can capture it.
        final Context context = mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compares the app's current versionCode with the one stored after the last
                // export.
                final int CPVersionCode = getCPVersionCode(context);
                final int GameSdkCPVersionCode = GameUtils.getCPVersionCode(context);
                final boolean isGetPersonalityImgFinish = GameUtils.getPersonalityImageResourceFinish(context);
                // Export is skipped only when the stored completion marker is set and the version
                // codes match. Installing a new app version therefore exports the images again.
                if (isGetPersonalityImgFinish && (CPVersionCode == GameSdkCPVersionCode)) {
                    //已经存在文件了，不需要再copy图片文件了
                    isSetPersonalityImgFinish = true;
                } else {
                    long currentTime = System.currentTimeMillis();
                    for (int i = 0; i < GameConstants.IQIYI_IMGS.length; i++) {
                        try {
                            // A result of 0 means the name has no drawable. The drawable then
                            // stays null but is still passed to drawableToFile.
                            int resourceId = CPResourceUtil.getDrawableId(context, GameConstants.IQIYI_IMGS[i]);
                            Drawable drawable = null;
                            if (resourceId != 0) {
                                drawable = ContextCompat.getDrawable(context, resourceId);
                            }
                            PersonalityImageResourceUtil.drawableToFile(drawable, GameConstants.IQIYI_IMGS[i],
                                    Bitmap.CompressFormat.PNG);
                        } catch (Resources.NotFoundException e) {
                            GameLog.log_e("BasePlatform setPersonalityImg Exception = " + e.getMessage());
                        }
                    }
                    GameLog.log_d("BasePlatform copy img time = " + (System.currentTimeMillis() - currentTime));
                    // The flag is set before the markers are persisted, so the handler can go
                    // ahead as soon as the files are written.
                    isSetPersonalityImgFinish = true;

                    // These persisted markers let the next launch take the early branch above.
                    GameUtils.setPersonalityImageResourceFinish(context);
                    GameUtils.setCPVersionCode(context,CPVersionCode);
                }
            }
        }).start();
    }

    /**
     * @return void
     * @brief BasePlatform
     * @description TODO : 从外部存储的根目录获取关于登录方式文件资源
     **/
    protected void getCgCfg(){
        new Thread(new Runnable(){
            public void run() {
                try {
                    // The file sits under the external storage root, which is why it is only read
                    // once storage permission has been granted.
                    File file = new File(Environment.getExternalStorageDirectory() + "/selnorio/.cg_cfg/",
                            "config.json");
                    if (file.exists())
                    {
                        String json = readJsonFile(file);
                        // readJsonFile returns null on any read error. The return still runs the
                        // finally block, so the flag gets set.
                        if (json == null) {
                            return;
                        }
                        JSONObject object = new JSONObject(json);
                        wechatLogin = object.optString("wechat");
                        qqLogin = object.optString("qq");
                        thirdLogin = object.optString("third");
                        iqiyiLogin = object.optString("iqiyi");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Without this, the handler would poll forever whenever the config read
                    // failed.
                    isGetCgCfgFinish = true;
                }
            }
        }).start();//启动线程
    }

    /**
     * @return
     * @brief BasePlatform
     * @description TODO : read the json file from your SDCard
     **/
    public String readJsonFile(File file){
        // Decodes the file as UTF-8 one character at a time into a buffer. Any exception leads to
        // a null return instead of a partial string.
        String jsonStr = null;
        try {
            FileReader bfr = new FileReader(file);
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            // read() returns -1 at end of stream. Each other value is one UTF-16 char.
            while ((ch = isr.read()) != -1) {
                sb.append((char) ch);
            }
            //关闭流
            bfr.close();
            isr.close();
            jsonStr = new String(sb);
            return jsonStr;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers treat null as "no config" and keep the fields unset.
            return null;
        }
    }

    /**
     * Returns this app's own versionCode, or 0 when the package lookup fails.
     */
    private int getCPVersionCode(Context context){
        int ver = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = info.versionCode;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * The default does nothing and returns false. The handler ignores the result.
     */
    protected boolean loadPlugin(Activity activity, String gameId, File pluginFile){
        return false;
    }

    protected void handleDownload(final Activity activity, final String gameId){
        // Same path that the handler later passes to loadPlugin.
        final File toFile = new File(GamePluginManager.getPluginPath() + "/" + GameConfigs.PLUGIN_FILE_NAME + ".apk");
        if (toFile.exists()) {
            // In a debug build, an existing file is used without any MD5 or version checks.
            if (!GamePlatformConstans.DEBUG) {
                String md5 = GamePluginManager.getPluginMd5(activity);
                String newMD5 = GamePluginManager.getFileMD5(toFile);
                String sdkver = GamePluginManager.getPluginSdkVersion(activity);
                String newFileVersionCode = GamePluginManager.getPluginFileVersionCode(activity);
                String oldVersionCode = GamePluginManager.getPluginVersionCode(activity);
                // Recopies when the stored MD5, the file's MD5 or the stored SDK version is empty,
                // when the two MD5s differ, or when the stored SDK version is not the string that
                // copyPluginToSDCard saves. Any change to the file's bytes therefore forces a
                // fresh copy.
                if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(newMD5) || TextUtils
                        .isEmpty(sdkver) || (!md5.equalsIgnoreCase(newMD5)) || (!"9.1.0"
                        .equalsIgnoreCase(sdkver))) {
                    GameLog.log_w("check plugin info error");
                    boolean isAbvaiableSpace = GamePluginManager.isAvaiableSpace();
                    if (isAbvaiableSpace) {
                        copyPluginToSDCard(activity, gameId, toFile);
                    } else {
                        Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                        if (null != listener) {
                            try {
                                listener.onFail(GameConfigs.getSpaceErrorString());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }  else if (TextUtils.isEmpty(newFileVersionCode) || TextUtils
                        .isEmpty(oldVersionCode) || (!oldVersionCode.equalsIgnoreCase(newFileVersionCode))){
                    GameLog.log_w("check plugin info error");
                    boolean isAbvaiableSpace = GamePluginManager.isAvaiableSpace();
                    if (isAbvaiableSpace) {
                        copyPluginToSDCard(activity, gameId, toFile);
                    } else {
                        Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                        if (null != listener) {
                            try {
                                listener.onFail(GameConfigs.getSpaceErrorString());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else {
                    // All checks passed. The plugin's version name is recorded for crash reports
                    // and for the platform constant before polling starts.
                    GameLog.log_i("check plugin info normal");
                    String sdkVersion = GamePluginManager.getPluginFileVersionName(activity);
                    CrashReportParams.getInstance().setSdk_ver(getSDKPluginVersionName(sdkVersion));
                    GamePlatformConstans.SDKVERSION = sdkVersion;
                    Message message = new Message();
                    message.obj = activity;
                    handler.sendMessageDelayed(message,100);
                }
            } else {
                Message message = new Message();
                message.obj = activity;
                handler.sendMessageDelayed(message,100);
            }
        } else {
            // No plugin file yet. If there is no space, the toast and onFail are the only outcome,
            // and no message is posted.
            boolean isAbvaiableSpace = GamePluginManager.isAvaiableSpace();
            if (isAbvaiableSpace) {
                copyPluginToSDCard(activity, gameId, toFile);
            } else {
                Toast.makeText(activity, GameConfigs.getSpaceErrorString(), Toast.LENGTH_SHORT).show();
                if (null != listener) {
                    try {
                        listener.onFail(GameConfigs.getSpaceErrorString());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    protected void copyPluginToSDCard(final Activity activity, final String gameId,
                                      final File toFile) {
        GameLog.log_i("copyPluginToSDCard");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Declared final so it can only be assigned after a successful copy.
                final String pluginFileVersionCode;
                // Creates the plugin directory on first use, since FileOutputStream fails if the
                // parent directory is missing.
                if (!toFile.getParentFile().exists()) {
                    toFile.getParentFile().mkdirs();
                }
                // Removes the old or mismatched APK so the copy starts from an empty file.
                if (toFile.exists()) {
                    toFile.delete();
                }

                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(toFile);
                    inputStream = activity.getAssets().open(GameConfigs.PLUGIN_FILE_NAME + ".apk");
                    int length = -1;
                    byte[] buffer = new byte[1024];
                    // Copies the asset in 1 KB chunks and stops when read returns -1 at end of
                    // stream.
                    length = inputStream.read(buffer);
                    while (length > 0) {
                        outputStream.write(buffer, 0, length);
                        length = inputStream.read(buffer);
                    }
                    // Flushes before hashing so the MD5 covers every byte written.
                    outputStream.flush();

                    String md5 = GamePluginManager.getFileMD5(toFile);
                    pluginFileVersionCode = GamePluginManager.getPluginFileVersionCode(activity);
                    // Stores the MD5 and the same SDK version string that handleDownload compares
                    // against, so the next launch passes the first check.
                    GamePluginManager.savePluginMd5(activity, md5, "9.1.0");
                    // The saved version code is what the second check in handleDownload compares
                    // with.
                    GamePluginManager.savePluginVersionCode(activity, pluginFileVersionCode);
                    GameLog.log_i("copyPluginToSDCard success");

                    //update the pluginVersion
                    String sdkVersion = GamePluginManager.getPluginFileVersionName(activity);
                    CrashReportParams.getInstance().setSdk_ver(getSDKPluginVersionName(sdkVersion));
                    GamePlatformConstans.SDKVERSION = sdkVersion;
                    Message message = new Message();
                    message.obj = activity;
                    // The handler is only posted after a successful copy. On an exception, the
                    // handler never runs and the listener is not told.
                    handler.sendMessageDelayed(message,100);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    GameLog.log_e("copyPluginToSDCard FileNotFoundException");
                } catch (IOException e) {
                    e.printStackTrace();
                    GameLog.log_e("copyPluginToSDCard IOException");
                } finally {
                    // Both streams are closed here on every path. An error while closing is only
                    // printed.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * @brief BasePlatform
     * @return void
     * @description TODO : we need to upload to the bingo framework
     **/
    protected void initBingoSDK(Context context){
        // The crash-report parameters are filled before the library's init.
        CrashReportParams.getInstance()
                .setGame_id2(GameConfigs.GAMEID)
                .setQiyi_id(GameConfigs.getQiYiID(context))
                .setQd_source(GameUtils.getSourceId(context))
                .setSdk_mver("9.1.0")
                .setProduct_type("game");
        Bingo.getInstance().init(context);
    }

    /**
     * Scans the running processes for a matching pid. Returns null when the system gives no list
     * or no entry matches.
     */
    protected String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Drops the first character whenever the string contains v or V anywhere, so "v9.1.0" becomes
     * "9.1.0" and "9.1.0" is returned as is.
     */
    private String getSDKPluginVersionName(String sdkVersion){
        if(!TextUtils.isEmpty(sdkVersion) && (sdkVersion.contains("v") || sdkVersion.contains("V")))
            sdkVersion = sdkVersion.substring(1);
        return sdkVersion;
    }
}
