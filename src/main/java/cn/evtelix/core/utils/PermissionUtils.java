/*
 * Puts an explanatory dialog in front of runtime permission requests for phone state and for
 * external storage. Each public entry first reports success if the permission is already held. If
 * stored flags show an earlier refusal or an always-refuse, it reports denial without showing
 * anything; otherwise it shows PermissionTipsDialog. Confirming runs requestPermissions through
 * XXPermissions, and cancelling records a refusal; these recorded flags are what make later calls
 * skip the dialog. Dialog text comes from stringPermissionBeanHashMap when it has an entry for the
 * permission, and from built-in defaults otherwise.
 */
package cn.evtelix.core.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;

import cn.evtelix.core.ui.dialog.PermissionTipsDialog;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.FusePermissionCallBack;
import cn.evtelix.gamesdk.base.utils.permission.PermissionBean;
import cn.evtelix.gamesdk.base.utils.permission.PermissionManager;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionUtils {
	
	/**
	 * Only read in this class, keyed by manifest permission name; a missing entry falls back to
	 * the default texts passed to the builder.
	 */
	public static final HashMap<String, PermissionBean> stringPermissionBeanHashMap = new HashMap<>();

    /**
     * android.permission-group.PHONE
     */
    public static void readPhonePermission(final Context context, final FusePermissionCallBack fusePermissionCallBack) {
        final String permissionStr = Manifest.permission.READ_PHONE_STATE;
        // A held permission short-circuits the stored refusal flags, so a permission granted later
        // from system settings still reports onOk.
        if (PermissionManager.getInstance().checkSelfPermission(context, permissionStr)){
            fusePermissionCallBack.onOk();
            return;
        }
        //判断用户是否已拒接过该权限
        if (Utils.getAppPermissionsDenyStatus(context, permissionStr)) {
            fusePermissionCallBack.onDeny();
            return;
        }

        //用户是否勾选了总是拒绝该权限的选项
        if (Utils.isPermissionAlwaysRefuse(context, permissionStr)) {
            fusePermissionCallBack.onDeny();
            return;
        }

        // Null when no text was registered; each ternary below then falls back to its default.
        PermissionBean permissionBean = stringPermissionBeanHashMap.get(permissionStr);


        // canceledOnTouchOutside(false) keeps outside touches from closing the dialog, so the user
        // answers through one of its two buttons.
        new PermissionTipsDialog.Builder()
                .title(permissionBean != null ? permissionBean.getTitle() : "权限申请")
                .content(permissionBean != null ? permissionBean.getContent() : "获取设备信息")
                .permission(permissionBean != null ? permissionBean.getPermission() : permissionStr)
                .canceledOnTouchOutside(false)
                .onBtnClickListener(new PermissionTipsDialog.OnBtnClickListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        // The refusal is stored after it is reported, so the next call returns
                        // onDeny at once without showing a dialog.
                        fusePermissionCallBack.onDeny();
                        //禁止申请权限
                        Utils.setAppPermissionsDenyStatus(context, permissionStr);
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        // The request starts before dismiss; the callback fires later from the
                        // XXPermissions result, not from this click.
                        requestPermissions(permissionStr, context, fusePermissionCallBack);
                        dialog.dismiss();
                    }
                })
                .show(context);

    }

    /**
     * android.permission-group.STORAGE
     */
    public static void readWriteAndReadPermission(final Context context, final FusePermissionCallBack fusePermissionCallBack) {
        final String permissionStr = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        if (PermissionManager.getInstance().checkSelfPermission(context, permissionStr)) {
            fusePermissionCallBack.onOk();
            return;
        }
        //判断用户是否已拒接过该权限
        if (Utils.getAppPermissionsDenyStatus(context, permissionStr)) {
            fusePermissionCallBack.onDeny();
            return;
        }
        //用户是否勾选了总是拒绝该权限的选项
        if (Utils.isPermissionAlwaysRefuse(context, permissionStr)) {
            fusePermissionCallBack.onDeny();
            return;
        }

        PermissionBean permissionBean = stringPermissionBeanHashMap.get(permissionStr);


        // The builder keeps only the last permission(...) value, so the text shown is the bean's
        // permission string or permissionStr.
        new PermissionTipsDialog.Builder()
                .permission(permissionStr)
                .title(permissionBean != null ? permissionBean.getTitle() : "权限申请")
                .content(permissionBean != null ? permissionBean.getContent() : "读写存储空间")
                .permission(permissionBean != null ? permissionBean.getPermission() : permissionStr)
                .canceledOnTouchOutside(false)
                .onBtnClickListener(new PermissionTipsDialog.OnBtnClickListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        fusePermissionCallBack.onDeny();
                        //禁止申请权限
                        Utils.setAppPermissionsDenyStatus(context, permissionStr);
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        requestPermissions(permissionStr, context, fusePermissionCallBack);
                        dialog.dismiss();
                    }
                })
                .show(context);

    }

    /**
     * 申请权限
     */
    private static void requestPermissions(final String permission, final Context context, final FusePermissionCallBack fusePermissionCallBack){
        // Checked again because the permission may have been granted between showing the dialog
        // and the button click.
        if (PermissionManager.getInstance().checkSelfPermission(context, permission)) {
            fusePermissionCallBack.onOk();
            return;
        }
        List<String> permissionList = new ArrayList<>();
        permissionList.add(permission);

        // The storage read and write permissions are requested together in one system prompt
        // whichever one is passed, e.g. WRITE_EXTERNAL_STORAGE yields the list
        // [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE].
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        XXPermissions.with(context)
                .permission(permissionList)
                .interceptor(new OnPermissionInterceptor() {
                })
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (fusePermissionCallBack != null) {
                            fusePermissionCallBack.onOk();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When never is true the permission is marked as always refused; otherwise
                        // a plain refusal is stored. Either flag makes the next public entry
                        // return onDeny at once. Only the requested permission string is flagged,
                        // not the storage permission added to the list.
                        if (never) {
                            //用户勾选了 总是拒绝
                            Utils.setPermissionAlwaysRefuse(context, permission);
                        } else {
                            Utils.setAppPermissionsDenyStatus(context, permission);
                        }
                        if (fusePermissionCallBack != null) {
                            fusePermissionCallBack.onDeny();
                        }
                    }
                });
    }
}
