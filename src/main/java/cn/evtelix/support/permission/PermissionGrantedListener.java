package cn.evtelix.support.permission;

/**
 * 权限申请结果
 */
public interface PermissionGrantedListener {

    /** grant 为已授予的权限，denied 为被拒绝的权限 */
    void onPermissionsResult(String[] grant, String[] denied);
}
