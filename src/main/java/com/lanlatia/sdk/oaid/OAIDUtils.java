/*
 * Looks up the device's OAID through MdidSdkHelper on Android Q and later, and keeps the last
 * value seen in a static field. init first loads the value saved in the "GAME_DEVICE_INFO"
 * preferences, so getOAID has an answer at once. It then registers a fresh instance as the SDK
 * listener. OnSupport replaces the static value and writes any non-empty result back to the same
 * preferences.
 */
package com.lanlatia.sdk.oaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDUtils implements IIdentifierListener {

    private static final String TAG = "ENJOY_GAME";

    private static String _oaid = null;

    private Context mContext = null;

    /**
     * SDK初始化
     */
    public static int init(Context context) {
        // Below API 29 nothing is read, so getOAID keeps returning its previous value, which is
        // null on the first call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return -1;
        }
        _oaid = readOAID(context);
        try {
            new OAIDUtils().getDeviceIds(context);
            // 1 only means the SDK call returned without throwing; the ID itself arrives later
            // through OnSupport.
            return 1;
        }
        catch (Exception e) {
            Log.e(TAG, "OAID SDK init exception => " + e, e);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * OAID
     */
    public static String getOAID() {
        return _oaid;
    }

    /**
     * call to get OAID
     */
    private void getDeviceIds(Context context) {
        // Stored before InitSdk because OnSupport needs it to save the result, and OnSupport
        // clears it afterwards.
        this.mContext = context;
        int nres = MdidSdkHelper.InitSdk(context, true, this);
        Log.d(TAG, "OAID SDK init result => " + nres);
        return;
    }

    /**
     * 回调函数，会自动调用。
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        if (isSupport && _supplier != null) {
            _oaid = _supplier.getOAID();
        }
        else {
            // An unsupported device wipes the in-memory value loaded by init, but saveOAID skips
            // empty values, so the preference keeps the old one for the next init.
            _oaid = null;
        }

        Log.d(TAG, "OAIDHelper OnSupport => " + isSupport + " : " + _oaid);

        saveOAID(mContext, _oaid);
        mContext = null;
        return;
    }

    /**
     * 保存新的OAID
     * @param context
     * @param oaid
     */
    private void saveOAID(Context context, String oaid) {
        if (context == null || TextUtils.isEmpty(oaid)) {
            return;
        }

        try {
            SharedPreferences.Editor shrEditor = context.getSharedPreferences("GAME_DEVICE_INFO", Context.MODE_PRIVATE).edit();
            shrEditor.putString("oaid", oaid);
            shrEditor.apply();
        }
        catch (Exception e) {
            Log.e(TAG, "OAIDHelper saveOAID Exception " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * 读取保存的新的OAID
     */
    private static String readOAID(Context context) {
        if (context == null) {
            return null;
        }

        try {
            SharedPreferences pref = context.getSharedPreferences("GAME_DEVICE_INFO", Context.MODE_PRIVATE);
            return pref.getString("oaid", null);
        }
        catch (Exception e) {
            Log.e(TAG, "OAIDHelper readOAID Exception " + e, e);
            e.printStackTrace();
            return null;
        }
    }
}
