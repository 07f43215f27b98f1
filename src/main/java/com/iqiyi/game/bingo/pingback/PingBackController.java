/*
 * Singleton facade for crash reporting: crashPingback starts a fresh BingoPingBack map with the
 * given context, merges bodyInfo into it, and stores it in the pending queue without sending it.
 */
package com.iqiyi.game.bingo.pingback;

import android.content.Context;

import java.util.HashMap;

/**
 * pingback控制类
 */
public class PingBackController {

    private static PingBackController pingBackController = null;

    public static PingBackController getInstance() {
        if (pingBackController == null) {
            pingBackController = new PingBackController();
        }
        return pingBackController;
    }

    /**
     * 崩溃异常时使用,保存TV
     *
     * @param context  调用activity
     * @param bodyInfo 其他pb参数
     */
    public void crashPingback(Context context, HashMap bodyInfo) {
        BingoPingBack.getInstance().addBasicCrashParams(context).addOtherParams(bodyInfo).savePingbackOnly();
    }
}
