/*
 * Classifies the device's SIM carrier from the prefix of its subscriber ID and exposes the SIM
 * serial. SIM data is read once through TelephonyManager into a static SIMCard on first use, and
 * the carrier code derived from it is cached as well, so neither is read again while the process
 * lives.
 */
package com.obravan.sdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.GameApplication;

public class MobileNetworkOperators {

    /**
     * Carrier codes returned by getCurrentCarrier; 0 means no IMSI or no matching prefix.
     */
    private static final int Carrier_Unknown = 0;
    private static final int Carrier_10086 = 1;
    private static final int Carrier_10010 = 2;
    private static final int Carrier_10000 = 3;
    private static final int Carrier_10050 = 4;

    private static SIMCard s_SimCard;

    /**
     * -1 marks not yet computed; an unknown result of 0 is cached like any other, so it is never
     * retried.
     */
    private static int s_Carrier = -1;

    public static int getCurrentCarrier() {
        if (s_Carrier < 0)
            s_Carrier = getCarrierByIMSI(getSimCard().getIMSI());
        return s_Carrier;
    }

    /**
     * Matches fixed five-digit prefixes against the IMSI in order; a null, empty or unmatched
     * value gives Carrier_Unknown.
     */
    private static int getCarrierByIMSI(String IMSI) {
        if (!TextUtils.isEmpty(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                Log.d("SIM", "中国移动 IMSI => " + IMSI);
                return Carrier_10086;
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006") || IMSI.startsWith("46009")) {
                Log.d("SIM", "中国联通 IMSI => " + IMSI);
                return Carrier_10010;
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
                Log.d("SIM", "中国电信 IMSI => " + IMSI);
                return Carrier_10000;
            } else if (IMSI.startsWith("46020")) {
                Log.d("SIM", "中国铁通 IMSI => " + IMSI);
                return Carrier_10050;
            }
        }
        return Carrier_Unknown;
    }

    /**
     * Returns an empty SIMCard on Android 10 (Q) and later or without READ_PHONE_STATE, and
     * swallows any error, keeping whatever was set before it. IMSI and ICCID are stored together
     * only when IMSI is non-empty, while IMEI is stored regardless.
     */
    private static synchronized SIMCard readDefaultSimInfo(Context context) {
        SIMCard simCard = new SIMCard();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(GameApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return simCard;
        }
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String IMSI = telephonyManager.getSubscriberId();
            String ICCID = telephonyManager.getSimSerialNumber();
            String IMEI = BaseUtils.getIMEI(GameApplication.getInstance());
            Log.d("SIM", "IMSI (Single Card) => " + IMSI);
            Log.d("SIM", "ICCID (Single Card) => " + ICCID);
            Log.d("SIM", "IMEI  =>  " + IMEI);
            if (!TextUtils.isEmpty(IMSI)) {
                simCard.setIMSI(IMSI);
                simCard.setICCID(ICCID);
            }
            simCard.setIMEI(IMEI);
        } catch (Throwable tr) {
        }
        return simCard;
    }

    public static String getICCID() {
        return getSimCard().getICCID();
    }

    /**
     * Because the result is cached, a SIMCard read before the permission was granted stays empty
     * until the process restarts.
     */
    private static SIMCard getSimCard() {
        if (s_SimCard == null)
            s_SimCard = readDefaultSimInfo(GameApplication.getInstance());
        return s_SimCard;
    }
}
