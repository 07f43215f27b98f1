/*
 * Holds the thirteen string fields of one crash log for the collector. The fields are filled only
 * through setters, and there are no getters, so nothing in this class reads them back. With Gson's
 * default settings, a field that was never set stays null and is left out of the JSON.
 */
package com.iqiyi.game.bingo.logupload;

/**
 * A crash log for the log collector; Gson writes its fields as the JSON keys. Every setter
 * returns this, so the calls chain.
 */
public class LogUploadInfo {

    /**
     * Renaming a field changes the key the collector receives; for example, bugType goes out as
     * "bugType".
     */
    private String bugType;
    private String productType;
    private String productVersion;
    private String sn;
    private String sdkVersion;
    private String sdkMVersion;
    private String romVersion;
    private String macAddress;
    private String timeStamp;
    private String productName;
    private String productId;
    private String logName;
    private String logContent;

    public LogUploadInfo setBugType(String bugType) {
        this.bugType = bugType;
        return this;
    }

    public LogUploadInfo setProductType(String productType) {
        this.productType = productType;
        return this;
    }

    public LogUploadInfo setProductVersion(String productVersion) {
        this.productVersion = productVersion;
        return this;
    }

    /**
     * The method is named setSN but writes the field sn, and it is the field name that becomes the
     * JSON key.
     */
    public LogUploadInfo setSN(String sn) {
        this.sn = sn;
        return this;
    }

    public LogUploadInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public LogUploadInfo setSdkMVersion(String sdkMVersion) {
        this.sdkMVersion = sdkMVersion;
        return this;
    }

    public LogUploadInfo setRomVersion(String romVersion) {
        this.romVersion = romVersion;
        return this;
    }

    public LogUploadInfo setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        return this;
    }

    public LogUploadInfo setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public LogUploadInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public LogUploadInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public LogUploadInfo setLogName(String logName) {
        this.logName = logName;
        return this;
    }

    /**
     * Each setter overwrites the previous value; none of them checks for null or empty input.
     */
    public LogUploadInfo setLogContent(String logContent) {
        this.logContent = logContent;
        return this;
    }
}
