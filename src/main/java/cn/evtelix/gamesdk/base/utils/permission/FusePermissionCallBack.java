/*
 * Callback that reports a permission outcome, with one method for granted and one for denied.
 */
package cn.evtelix.gamesdk.base.utils.permission;

public interface FusePermissionCallBack {
    public void onOk();

    public void onDeny();
}
