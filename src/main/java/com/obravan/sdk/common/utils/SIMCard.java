/*
 * Plain holder of three identifier strings, all null until set; IMSI and ICCID can be read back,
 * while IMEI has only a setter.
 */
package com.obravan.sdk.common.utils;

/**
 * Identity of the default SIM card and the device.
 */
public class SIMCard {

    private String IMSI;
    private String ICCID;
    private String IMEI;

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getICCID() {
        return ICCID;
    }

    public void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }
}
