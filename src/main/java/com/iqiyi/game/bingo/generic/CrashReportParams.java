/*
 * One process-wide instance collects the app and report fields that crash reporting needs. Setters
 * write the fields one at a time, and getCurParamMap copies a fixed set of nine of them into a
 * fresh map. Process name, package name, app version and the native-report flag are held but left
 * out of that map.
 */
package com.iqiyi.game.bingo.generic;

import java.util.HashMap;

/**
 * What a crash report and its pingback say about the app. Every setter returns this, so the
 * calls chain.
 */
public class CrashReportParams {

    /**
     * Created with the class, so getInstance never returns null and every caller shares the same
     * field values.
     */
    private static final CrashReportParams sInstance = new CrashReportParams();

    private String processName;
    private String packageName;
    private String appVersion;
    private boolean nativeReportDisabled;
    private String bug_type;
    private String product_type;
    private String log_name;
    private String sdk_ver;
    private String sdk_mver;
    private String game_id;
    private String game_id2;
    private String qiyi_id;
    private String qd_source;

    public static CrashReportParams getInstance() {
        return sInstance;
    }

    /** The pingback's query: the fields under their own names, a missing value as "". */
    public HashMap<String, String> getCurParamMap() {
        // A new map is built on each call, so changing it does not reach this object. Keys match
        // the field names: with only game_id set to "g1", the map holds game_id=g1 and eight other
        // keys mapped to "".
        HashMap<String, String> map = new HashMap<>();
        map.put("bug_type", nonNull(bug_type));
        map.put("product_type", nonNull(product_type));
        map.put("log_name", nonNull(log_name));
        map.put("sdk_ver", nonNull(sdk_ver));
        map.put("sdk_mver", nonNull(sdk_mver));
        map.put("game_id", nonNull(game_id));
        map.put("game_id2", nonNull(game_id2));
        map.put("qiyi_id", nonNull(qiyi_id));
        map.put("qd_source", nonNull(qd_source));
        return map;
    }

    /**
     * Turns null into "", so all nine keys are always present with a non-null value.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Setters store the value as given. Passing null makes the field read back as null and appear
     * as "" in getCurParamMap.
     */
    public CrashReportParams setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public CrashReportParams setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public CrashReportParams setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public boolean isNativeReportDisabled() {
        return nativeReportDisabled;
    }

    public CrashReportParams setBug_type(String bug_type) {
        this.bug_type = bug_type;
        return this;
    }

    public String getProduct_type() {
        return product_type;
    }

    public CrashReportParams setProduct_type(String product_type) {
        this.product_type = product_type;
        return this;
    }

    public String getLog_name() {
        return log_name;
    }

    public CrashReportParams setLog_name(String log_name) {
        this.log_name = log_name;
        return this;
    }

    public String getSdk_ver() {
        return sdk_ver;
    }

    public CrashReportParams setSdk_ver(String sdk_ver) {
        this.sdk_ver = sdk_ver;
        return this;
    }

    public String getSdk_mver() {
        return sdk_mver;
    }

    public CrashReportParams setSdk_mver(String sdk_mver) {
        this.sdk_mver = sdk_mver;
        return this;
    }

    public String getGame_id() {
        return game_id;
    }

    public CrashReportParams setGame_id(String game_id) {
        this.game_id = game_id;
        return this;
    }

    /**
     * game_id2, qiyi_id, qd_source and bug_type have setters but no getters, so getCurParamMap is
     * the only way their values leave this object.
     */
    public CrashReportParams setGame_id2(String game_id2) {
        this.game_id2 = game_id2;
        return this;
    }

    public CrashReportParams setQiyi_id(String qiyi_id) {
        this.qiyi_id = qiyi_id;
        return this;
    }

    public CrashReportParams setQd_source(String qd_source) {
        this.qd_source = qd_source;
        return this;
    }
}
