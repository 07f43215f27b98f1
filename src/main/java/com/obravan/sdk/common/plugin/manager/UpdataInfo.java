/*
 * Fields are set only in the constructor and have getters but no setters, so an instance never
 * changes after UpdataInfoParser builds it from the plugin check reply.
 */
package com.obravan.sdk.common.plugin.manager;

/**
 * The latest plugin APK as the plugin check URL describes it.
 */
public class UpdataInfo {

    private int version;
    private String url;
    private String description;
    private boolean needRestart;

    public UpdataInfo(int version, String url, String description, boolean needRestart) {
        this.version = version;
        this.url = url;
        this.description = description;
        this.needRestart = needRestart;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public boolean isNeedRestart() {
        return needRestart;
    }
}
