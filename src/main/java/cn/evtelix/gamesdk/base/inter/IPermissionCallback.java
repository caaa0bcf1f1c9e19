package cn.evtelix.gamesdk.base.inter;

/**
 * 权限检查结果
 */
public interface IPermissionCallback {

    /**
     * @param granted 已授予的权限
     * @param denied  被拒绝的权限，全部授予时为 null
     */
    void checkPermissionResult(String[] granted, String[] denied);
}
