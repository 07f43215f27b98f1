/*
 * Checks a server for a newer version of a plugin package and, if the user agrees, downloads and
 * installs it. checkPluginForUpdate reads the installed versionCode, then CheckVersionTask fetches
 * and parses update info on an App.execute worker and posts a result code to a Handler on the main
 * looper. That handler shows the confirmation dialog or an error toast; confirming calls
 * startDownload, which downloads on another worker, then installApk registers a package broadcast
 * receiver and launches the system installer. plugInfo is written by the check task and read by
 * the dialog, the download and the receiver, so those steps depend on a successful check first.
 */
package com.obravan.sdk.common.plugin.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obravan.app.App;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用来做插件升级
 */
public class PluginManager {
    private static final String TAG = "ddzplugin";
    /**
     * PLUGIN_UPDATE_NONE has no case in the handler, so an up-to-date result is silently ignored.
     */
    private final int PLUGIN_UPDATE_NONE = 0;
    private final int PLUGIN_UPDATE_CLIENT = 1;
    private final int PLUGIN_UPDATE_GETINFO_ERROR = 2;
    private final int PLUGIN_UPDATE_SDCARD_ERROR = 3;
    private final int PLUGIN_UPDATE_DOWNLOAD_ERROR = 4;
    /**
     * Stays 0 when the plugin is not installed or the lookup failed, so any server version above 0
     * triggers the offer.
     */
    private int localVersionCode = 0;
    private Context mContext = null;
    private UpdataInfo plugInfo;
    private String mPluginCheckUrl = null;
    private IPluginInstallCallback mCallback = null;

    public PluginManager(Context context, String checkUrl, IPluginInstallCallback callback) {
        mContext = context;
        mPluginCheckUrl = checkUrl;
        mCallback = callback;
        // Bound to the main looper so results posted from worker threads show dialogs and toasts
        // on the UI thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PLUGIN_UPDATE_CLIENT: {
                        // 对话框通知升级程序
                        showUpdateDialog();
                        break;
                    }
                    // All three error codes share one toast, so the user cannot tell which step
                    // failed.
                    case PLUGIN_UPDATE_GETINFO_ERROR:
                    case PLUGIN_UPDATE_SDCARD_ERROR:
                    case PLUGIN_UPDATE_DOWNLOAD_ERROR: {
                        // 获取插件信息、SD卡或下载出错
                        Toast.makeText(mContext, "插件下载出错，请稍后再试!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }

    /**
     * 为了版本比较，获取当前本地Plugin的版本信息
     */
    public void checkPluginForUpdate(String packageName) {
        localVersionCode = getPluginVersionCode(packageName);
        Log.d(TAG, "Plugin Version Code = " + localVersionCode);

        //  从服务器取得当前需要的插件版本信息
        App.execute(new CheckVersionTask());
    }

    /**
     * Returns 0 when the package is missing, since the lookup exception is caught.
     */
    public int getPluginVersionCode(String packageName) {
        int versionCode = 0;
        try {
            //  返回插件的版本信息
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    /*
     * 客户端版本不匹配，弹出提示更新对话框
     * 在这个地方，应该加入当前是否是wifi网络，
     * 3g网络用户，会产生费用的哦
     * 给用户初始化一个对话框
     */
    protected void showUpdateDialog() {
        //  显示对话框
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("发现新插件");
        // plugInfo is set here because PLUGIN_UPDATE_CLIENT is only sent after parsing succeeded.
        alertDialog.setMessage(plugInfo.getDescription());
        alertDialog.setPositiveButton("开始", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //	进入下载页面
                startDownload();
            }
        });
        // Cancel does nothing beyond the dialog's default dismissal; no state changes.
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * 显示下载进度条
     */
    protected void startDownload() {
        // Created on the calling (UI) thread and handed to the download so it can report progress.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载");
        //  检测是否存在SDCard
        if (!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            //	SD卡错误
            Message m = new Message();
            // Sent through the handler like the other errors so the same toast appears.
            m.what = PLUGIN_UPDATE_SDCARD_ERROR;
            handler.sendMessage(m);
        } else {
            pd.show();
            //下载需要加载文件，耗时可能较长，再开一个线程
            App.execute(new Runnable() {
                @Override
                public void run() {
                    // Download, a one-second pause, then installation; any exception in these
                    // steps, installApk included, closes the dialog and posts the download error.
                    File file;
                    try {
                        //  获取并下载文件
                        file = DownLoadManager.getFileFromServer(plugInfo.getUrl(), pd);
                        // 延时操作
                        Thread.sleep(1000);
                        //	开始安装；
                        installApk(file, mCallback);
                        //	关闭进度条
                        pd.dismiss();
                    } catch (Exception e) {
                        //  下载错误
                        pd.dismiss();
                        Message m = new Message();
                        m.what = PLUGIN_UPDATE_DOWNLOAD_ERROR;
                        //  向主界面发送消息
                        handler.sendMessage(m);
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * 安装应用
     *
     * @param file    当前需要安装的文件
     * @param installCallback  回调函数
     */
    protected void installApk(File file, final IPluginInstallCallback installCallback) {
        // 通过Intent安装APK文件

        IntentFilter filter = new IntentFilter();
        // Ignores broadcasts for other packages and unregisters itself after the first broadcast
        // for the plugin, so at most one callback fires per install.
        BroadcastReceiver br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast data is a package: URI whose scheme-specific part is the package
                // name.
                String packageName = intent.getData().getSchemeSpecificPart();
                Log.d(TAG, "Package Broadcast onReceive : " + intent.getAction() + " >>> " + packageName + " [ " + installCallback.getPackageName() + " ] ");
                if (!packageName.equals(installCallback.getPackageName())) {
                    return;
                }
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    Log.d(TAG, "Package Added => " + packageName);
                    if (installCallback != null) {
                        installCallback.onAdded(plugInfo.isNeedRestart());
                    }
                }
                if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                    Log.d(TAG, "Package Removed => " + packageName);
                    if (installCallback != null) {
                        installCallback.onRemoved(plugInfo.isNeedRestart());
                    }
                }
                // This literal equals Intent.ACTION_PACKAGE_REPLACED, the action added to the
                // filter.
                if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
                    Log.d(TAG, "Package Replaced => " + packageName);
                    if (installCallback != null) {
                        installCallback.onReplaced(plugInfo.isNeedRestart());
                    }
                }
                //  只注销此(Plugin Package) BroadCast Receiver
                mContext.unregisterReceiver(this);
            }
        };
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(br, filter);

        Log.d(TAG, "Start Plugin install => " + file.getAbsolutePath());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        //  执行动作
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

    /**
     * Its null initializer runs before the constructor body, so the Handler assigned there is
     * kept.
     */
    private Handler handler = null;

    /**
     * Posts exactly one result code per run: newer version, no update, or error.
     */
    public class CheckVersionTask implements Runnable {
        public void run() {
            try {
                //包装成url的对象
                URL url = new URL(mPluginCheckUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is limited to 5000 ms; reading uses the connection's
                // default.
                conn.setConnectTimeout(5000);
                InputStream is = conn.getInputStream();
                plugInfo = UpdataInfoParser.getUpdateInfo(is);
                // Example: server version 12 against local 11 offers the update; 11 against 11
                // posts NONE, which the handler ignores.
                if (plugInfo.getVersion() <= localVersionCode) {
                    Message msg = new Message();
                    msg.what = PLUGIN_UPDATE_NONE;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = PLUGIN_UPDATE_CLIENT;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Any network or parse exception ends in the generic download-error toast.
                Message msg = new Message();
                msg.what = PLUGIN_UPDATE_GETINFO_ERROR;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
