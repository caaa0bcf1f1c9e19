/*
 * A shared, eagerly created instance with two helpers: a granted-or-not check through
 * ContextCompat, and a jump to this app's system details page.
 */
package cn.evtelix.gamesdk.base.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

/**
 * 权限状态查询与系统设置页跳转
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** 是否已授予 */
    public boolean checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** 打开本应用的系统设置页，让用户手动开启权限 */
    public void goSetting(Activity activity) {
        // The "package" uri points at this app's own settings entry, where the user can turn
        // permissions on by hand; nothing reports back when they return.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
