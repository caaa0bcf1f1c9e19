/*
 * checkPermission answers through the callback at once when every requested permission is already
 * held, passing all of them as granted. Otherwise it starts
 * PermissionsGrantActivity.grantPermissions with a listener that later forwards the granted and
 * denied arrays to the callback. The rationale check also delegates to PermissionsGrantActivity.
 * getDangerousPermissions returns a fixed list of five permission names, and findCommonPermissions
 * intersects two arrays.
 */
package cn.evtelix.gamesdk.base.utils;

import android.app.Activity;
import android.content.Context;

import cn.evtelix.gamesdk.base.inter.IPermissionCallback;
import cn.evtelix.support.jarvis.Toast;
import cn.evtelix.support.permission.PermissionGrantedListener;
import cn.evtelix.support.permission.PermissionsGrantActivity;

import java.util.Arrays;
import java.util.HashSet;

public class PermissionUtil {

    public static void checkPermission(final Context context, String[] permissions, final IPermissionCallback callBack) {
        // This is read before the null check on permissions; a target below 23 only shows a debug
        // toast, and the check still goes on.
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        if (targetSdkVersion < 23) {
            Toast.toastDebugInfo(context, "targetSdkVersion < 23 不用进行权限动态申请");
        }

        // With null permissions the callback is never called, so a caller waiting on it gets no
        // answer.
        if (permissions == null) {
            Logger.e("PermissionUtil checkPermission permissions is null");
            return;
        }

        Logger.i("PermissionUtil checkPermission...");

        if (!PermissionsGrantActivity.checkAllPermissionsGranted(context, permissions)) {

            PermissionGrantedListener permissionGrantedListener = new PermissionGrantedListener() {
                @Override
                public void onPermissionsResult(String[] grant, String[] denied) {
                    if (callBack != null) {
                        callBack.checkPermissionResult(grant, denied);
                    }
                }
            };

            // An exception from grantPermissions is printed and swallowed, and the callback is
            // then never called.
            try {
                PermissionsGrantActivity.grantPermissions(context, permissions,
                        permissionGrantedListener);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            if (callBack != null) {
                // denied is null here rather than an empty array, so callbacks must handle null.
                callBack.checkPermissionResult(permissions, null);
            }
        }
    }


    /**
     * 检查 activity 是否要求要显示请求权限理由
     *
     * @param activity 当前 activity
     * @param permission 权限
     *
     * @return true：应显示请求权限理由；false：不需要显示
     */
    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String
            permission) {
        return PermissionsGrantActivity.shouldShowRequestPermissionRationaleCompat(activity, permission);
    }

    public static String[] getDangerousPermissions() {
        return new String[]{
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION"
        };
    }

    // 返回两个数组中共有的权限
    private static String[] findCommonPermissions(String[] permissionA, String[] permissionB) {
        // seen.add fails for names already present, so common collects each name of B that is also
        // in A: A {X, Y} and B {Y, Z} give {Y}. A name repeated within B alone also counts, so A
        // {X} and B {Z, Z} give {Z}. The result follows HashSet iteration order.
        HashSet<String> common = new HashSet<>();
        HashSet<String> seen = new HashSet<>(Arrays.asList(permissionA));
        for (String permission : permissionB) {
            if (!seen.add(permission)) {
                common.add(permission);
            }
        }

        String[] result = new String[common.size()];
        int i = 0;
        for (String item : common) {
            result[i++] = item;
        }
        return result;
    }


}
