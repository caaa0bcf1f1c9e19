/*
 * Reads the host app's own package record from the PackageManager and exposes its version code and
 * version name, with each getter falling back to 0 or "" when the record cannot be read.
 */
package cn.evtelix.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 游戏(宿主应用)的版本信息
 */
public class AppUtils {

    /**
     * Flags 0 asks for no extra sections; null is returned when the package name is not found, and
     * both getters check for it.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 版本号，读取失败时为 0 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /** 版本名，读取失败时为 "" */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }
}
