/*
 * Read-only entry for one requested permission: key is the system permission name, and the other
 * three texts fill the request dialog. There are no setters or constructor arguments, so each
 * field stays null unless the parsed server data fills it.
 */
package cn.evtelix.gamesdk.base.utils.permission;

/**
 * 服务端 getDomain 返回的 "permission" 数组中的一项：权限名及申请弹窗的文案
 */
public class PermissionBean {

    /** 权限名，如 android.permission.WRITE_EXTERNAL_STORAGE */
    private String key;
    /** 弹窗标题 */
    private String title;
    /** 申请原因 */
    private String content;
    /** 弹窗中显示的权限说明 */
    private String permission;

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPermission() {
        return permission;
    }
}
