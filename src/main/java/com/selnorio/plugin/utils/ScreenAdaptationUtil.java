/*
 * Detects display notches on several vendors' devices. OPPO is checked by a declared system
 * feature, and vivo and Huawei by reflection into vendor classes. The reflective checks return
 * false whenever the class or method is absent or the call fails.
 */
package com.selnorio.plugin.utils;

import android.content.Context;

import java.lang.reflect.Method;

public class ScreenAdaptationUtil {

    public static final int OPPO_NOTCH_HEIGHT = 80;

    /**
     * 检查OPPO是否为异形屏（刘海屏）
     */
    public static boolean hasNotchInOppo(Context context) {
        // Needs no reflection: true only if the package manager reports this feature name.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");

    }

    /**
     * 获取vivo是否有刘海
     * @param context
     * @return 是否有刘海
     */
    private static boolean hasNotchInVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method[] methods = FtFeature.getDeclaredMethods();
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    Method method = methods[i];
                    if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                        // The first method named isFeatureSupport, compared ignoring case, is
                        // called statically with 32, and its Boolean result is returned.
                        ret = (Boolean) method.invoke(FtFeature, new Object[]{Integer.valueOf(32)});
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取华为是否有刘海
     * @param context
     * @return 是否有刘海
     */
    public static boolean hasNotchInHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // Static call with no arguments; a missing class on other builds lands in the catch
            // and gives false.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
