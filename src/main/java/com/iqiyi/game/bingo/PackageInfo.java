/*
 * Keeps the package name, log name, bug type, product type, uid, extra text and timestamp of one
 * crash log, fixed after construction. Only the package name, uid and product type can be read
 * back.
 */
package com.iqiyi.game.bingo;

/**
 * The package a crash log is about.
 */
public class PackageInfo {

    private final String packageName;
    private final String logName;
    private final String bugType;
    private final String productType;
    private final String uid;
    private final String extra;
    private final String timeStamp;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public PackageInfo(String packageName, String logName, String bugType, String productType, String uid, String extra, String timeStamp) {
        this.packageName = packageName;
        this.logName = logName;
        this.bugType = bugType;
        this.productType = productType;
        this.uid = uid;
        this.extra = extra;
        this.timeStamp = timeStamp;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUid() {
        return uid;
    }

    public String getProductType() {
        return productType;
    }
}
