/*
 * Immutable holder of a fingerprint reply. Expiry time and time to live are kept as the server's
 * strings, and FingerPrintUtils.isDfpExpired parses them when checking expiry.
 */
package com.velreren.security.fingerprint.entity;

/**
 * A fingerprint with its expiry time and time to live (ms).
 */
public class FingerPrintData extends DFPAbstractEntity {

    private final String fingerPrint;
    private final String expireTime;
    private final String ttl;

    public FingerPrintData(String fingerPrint, String expireTime, String ttl) {
        this.fingerPrint = fingerPrint;
        this.expireTime = expireTime;
        this.ttl = ttl;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getTtl() {
        return ttl;
    }
}
