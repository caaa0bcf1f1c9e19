/*
 * Requests runtime permissions through an Activity with no layout. grantPermissions stores the
 * listener in a static field and starts the activity with the permission array as an extra.
 * onCreate asks the system, and report splits the answer into granted and denied arrays, hands
 * them to the listener and finishes. Only one listener is held, so a second grantPermissions
 * before the first report replaces the first listener.
 */
package cn.evtelix.support.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的 Activity：申请启动时带入的权限，把结果交给 grantPermissions 传入的监听后关闭。
 */
public class PermissionsGrantActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 0x4e01;

    /**
     * Cleared in report before the callback, so each stored listener is called at most once.
     */
    private static PermissionGrantedListener sListener;

    public static boolean checkAllPermissionsGranted(Context context, String[] permissions) {
        // An empty array passes the loop and returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 启动本页面申请权限，结果回调 listener */
    public static void grantPermissions(Context context, String[] permissions, PermissionGrantedListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, PermissionsGrantActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean shouldShowRequestPermissionRationaleCompat(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // Below API 23, and for a missing or empty list, no dialog is shown. report gets
        // allGranted true, so every listed permission goes to grant and the denied array is empty.
        if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < 23) {
            // 6.0 以下安装时即已授予
            report(permissions != null ? permissions : new String[0], new int[0], true);
        } else if (savedInstanceState == null) {
            // Only a first creation asks. A recreated instance does not repeat the request and
            // waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored, and the activity stays open.
        if (requestCode == REQUEST_CODE) {
            report(permissions, grantResults, false);
        }
    }

    private void report(String[] permissions, int[] grantResults, boolean allGranted) {
        List<String> grant = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // An index beyond grantResults counts as denied. For example, permissions {A, B} with
            // grantResults {GRANTED} give grant {A} and denied {B}.
            boolean granted = allGranted || (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            (granted ? grant : denied).add(permissions[i]);
        }
        // The listener is read and cleared before it is called, so a grantPermissions made from
        // inside the callback keeps its new listener.
        PermissionGrantedListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onPermissionsResult(grant.toArray(new String[0]), denied.toArray(new String[0]));
        }
        // finish runs even when no listener was set.
        finish();
    }
}
