/*
 * Holds the result of one update check, built only by parseInfo from a JSON response whose "ret"
 * code picks the branch: 404 gives status 1, 200 gives status 2 with app full-package fields, 300
 * gives status 3 with resource-package fields, and any other code gives status 0. A branch fills
 * only its own fields, and every other field keeps its declared default. needUpdate and getStatus
 * read the app-update fields against a caller-supplied version code. getResourceUpdateMode reads
 * the resource fields against the installed app and resource versions.
 */
package com.obravan.updater;

import android.util.Log;

import com.obravan.app.GameApplication;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;

public class UpdateInfo {

    private static final String TAG = "ENJOY_GAME";

    /**
     * 最新版本号
     */
    private int latestVersionCode = 0;

    /**
     * 更新模式
     */
    private int updateMode = 2;

    /**
     * 提示模式
     */
    private int hintMode = 1;

    /**
     * 下载模式
     */
    private int downloadMode = 2;

    /**
     * 是否可忽略
     */
    private boolean ignorable = true;

    /**
     * 忽略的版本包名
     */
    private String ignorePackageName;

    /**
     * 全量包下载地址
     */
    private String fullpackUrl = "";

    /**
     * 全量包大小
     */
    private long fullpackSize = 0;

    /**
     * 全量包MD5
     */
    private String fullpackMd5 = "";

    /**
     * 更新说明
     */
    private String updateDesc = "";

    /**
     * 检查更新请求结果状态码，2 需要升级，1 不需要升级
     */
    private int updateStatus = 0;

    /**
     * 忽略的版本包名的校验模式
     */
    private int ignorePackageMode = 1;

    /**
     * 接入版本
     */
    private int agentVersion = 2;

    /**
     * 关闭标志
     */
    private int closeFlag = 1;

    /**
     * 浮标图标下载地址
     */
    private String floatIconUrl = null;

    /**
     * 资源包版本号
     */
    private int resVersionCode = 0;

    /**
     * 资源包下载地址
     */
    private String resPackUrl = null;

    /**
     * 资源包MD5
     */
    private String resPackMd5 = null;

    /**
     * 资源包大小
     */
    private long resPackSize = 0;

    /**
     * Set only in the ret 200 branch, where it defaults to an empty string; in every other result
     * it stays null.
     */
    private String url;

    /**
     * Private, so callers get instances only through parseInfo.
     */
    private UpdateInfo() {
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public int getHintMode() {
        return hintMode;
    }

    public void setHintMode(int hintMode) {
        this.hintMode = hintMode;
    }

    public boolean isIgnorable() {
        return ignorable;
    }

    public void setIgnorable(boolean ignorable) {
        this.ignorable = ignorable;
    }

    public String getFullpackUrl() {
        return fullpackUrl;
    }

    public void setFullpackUrl(String fullpackUrl) {
        this.fullpackUrl = fullpackUrl;
    }

    public long getFullpackSize() {
        return fullpackSize;
    }

    public void setFullpackSize(long fullpackSize) {
        this.fullpackSize = fullpackSize;
    }

    public String getFullpackMd5() {
        return fullpackMd5;
    }

    public void setFullpackMd5(String fullpackMd5) {
        this.fullpackMd5 = fullpackMd5;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public int getIgnorePackageMode() {
        return ignorePackageMode;
    }

    public void setIgnorePackageMode(int ignorePackageMode) {
        this.ignorePackageMode = ignorePackageMode;
    }

    public String getIgnorePackageName() {
        return ignorePackageName;
    }

    public void setIgnorePackageName(String ignorePackageName) {
        this.ignorePackageName = ignorePackageName;
    }

    public void setAgentVersion(int agentVersion) {
        this.agentVersion = agentVersion;
    }

    public int getAgentVersion() {
        return agentVersion;
    }

    public int getCloseFlag() {
        return closeFlag;
    }

    public void setCloseFlag(int closeFlag) {
        this.closeFlag = closeFlag;
    }

    public String getFloatIconUrl() {
        return floatIconUrl;
    }

    public void setFloatIconUrl(String floatIconUrl) {
        this.floatIconUrl = floatIconUrl;
    }

    public int getResVersionCode() {
        return resVersionCode;
    }

    public void setResVersionCode(int resVersionCode) {
        this.resVersionCode = resVersionCode;
    }

    public String getResPackUrl() {
        return resPackUrl;
    }

    public void setResPackUrl(String resPackUrl) {
        this.resPackUrl = resPackUrl;
    }

    public String getResPackMd5() {
        return resPackMd5;
    }

    public void setResPackMd5(String resPackMd5) {
        this.resPackMd5 = resPackMd5;
    }

    public long getResPackSize() {
        return resPackSize;
    }

    public void setResPackSize(long resPackSize) {
        this.resPackSize = resPackSize;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * True only for status 2 and a strictly higher latest version: with latest 106, current 105
     * gives true, while current 106 gives false; statuses 0, 1 and 3 always give false.
     */
    public boolean needUpdate(int currentVersionCode) {
        return getUpdateStatus() == 2 && getLatestVersionCode() > currentVersionCode;
    }

    /**
     * Returns 0 unless status is 3. Otherwise it returns updateMode only when the offered resource
     * version beats both the local resource version and the app version code. Example: app 100,
     * local res 102, offered 103 returns updateMode; offered 102 returns 0 because it is not
     * greater than 102.
     */
    public int getResourceUpdateMode() {
        if (getUpdateStatus() != 3) {
            return 0;
        }

        // Both baselines are read fresh on each call, so the result can change after a resource
        // package is installed.
        int appVersion = BaseUtils.getCurrentGameVersion(GameApplication.getInstance());
        int resVersion = UpdateHelper.getGameResourceVersion();
        if (resVersionCode > resVersion && resVersionCode > appVersion) {
            Log.i(TAG, "GameRes Update ( " + updateMode + " ) : " + "[ " + appVersion + ", " + resVersion + " ] => " + resVersionCode);
            if (updateMode == 8 && resVersion < 1) {
                // 升级模式为 8 且本地资源版本号小于 1 时，资源包不升级
                return 0;
            }
            return updateMode;
        } else {
            Log.w(TAG, "GameRes Update Outdated : " + "[ " + appVersion + ", " + resVersion + " ] => " + resVersionCode);
            return 0;
        }
    }

    /**
     * Maps needUpdate to 0 (no update), 1 (update mode 1) or 2 (any other mode). Example: status
     * 2, latest 106, current 105, um 3 gives 2.
     */
    public int getStatus(int currentVersionCode) {
        int status = 0;
        if (needUpdate(currentVersionCode)) {
            if (getUpdateMode() == 1) {
                status = 1;
            } else {
                status = 2;
            }
        }

        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Keys read with get* are required and throw when absent, while opt* keys fall back to the
     * given default. Any exception, including a null data object, is caught and yields null, so
     * callers must handle null as well as status 0.
     */
    public static UpdateInfo parseInfo(JSONObject data) {
        try {
            UpdateInfo info = new UpdateInfo();
            // A missing or non-integer "ret" throws here, so the whole result is null rather than
            // status 0.
            final int ret = data.getInt("ret");
            // 已是最新版本
            if (ret == 404) {
                info.setUpdateStatus(1);
                return info;
            } else if (ret == 200) {
                //需要更新
                info.setUpdateStatus(2);//需要更新
                // um, dm, hm and ig are all required, and one missing key discards the whole
                // response.
                info.setUpdateMode(data.getInt("um"));
                info.setDownloadMode(data.getInt("dm"));
                info.setHintMode(data.getInt("hm"));
                info.setIgnorable(data.getBoolean("ig"));
                info.setIgnorePackageMode(data.optInt("ig_pm", 1));
                // The empty-string fallback means trim never sees null when the key is absent.
                info.setIgnorePackageName(data.optString("ig_pn", "").trim());
                info.setAgentVersion(data.optInt("av", 2));
                info.setCloseFlag(data.optInt("cf", 1));
                // The fallback is null, not empty, so getFloatIconUrl returns null when "fi" is
                // absent.
                info.setFloatIconUrl(data.optString("fi", null));
                info.setUrl(data.optString("url", ""));
                info.setUpdateDesc(data.optString("ud", ""));
                JSONObject fullpackJson = data.getJSONObject("fullpack");
                // fullpack.ver becomes the latest version code that needUpdate compares against.
                info.setLatestVersionCode(fullpackJson.getInt("ver"));
                info.setFullpackUrl(fullpackJson.getString("url"));
                info.setFullpackSize(fullpackJson.getLong("size"));
                info.setFullpackMd5(fullpackJson.getString("md5"));
                return info;
            } else if (ret == 300) {
                //需要游戏资源更新
                info.setUpdateStatus(3);//需要更新
                // This branch reads only um and the respack object; hint, download and ignore
                // settings keep their declared defaults.
                info.setUpdateMode(data.getInt("um"));
                JSONObject resPackJson = data.getJSONObject("respack");
                info.setResVersionCode(resPackJson.getInt("ver"));
                info.setResPackUrl(resPackJson.getString("url"));
                info.setResPackSize(resPackJson.getLong("size"));
                info.setResPackMd5(resPackJson.getString("md5"));
                return info;
            }
            // needUpdate, getStatus and getResourceUpdateMode all treat status 0 as nothing to do.
            info.setUpdateStatus(0);//不需要更新
            return info;
        } catch (Exception e) {
            Log.e(TAG, "Parsing UpdateInfo Error => " + e, e);
            e.printStackTrace();
        }

        return null;
    }
}
