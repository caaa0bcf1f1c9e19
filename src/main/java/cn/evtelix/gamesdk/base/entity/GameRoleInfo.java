/*
 * Mutable role data reported on role creation, login, upgrade or submission. The game sets most
 * fields, the SDK fills userId, and reportType picks the kind of report, 0 to 3 as in the class
 * comment. Level, power, vip level and balance are strings, so the caller formats numbers itself;
 * a balance of 1500 is passed as "1500".
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 角色信息，上报 syncData 时按 report_type 区分：0 创建、1 登录、2 升级、3 提交角色信息。
 */
public class GameRoleInfo {

    private int reportType;
    // SDK 填写的当前用户id
    private String userId;
    /**
     * No field is validated or given a default; strings that are never set stay null.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    // 战力
    private String rolePower;
    private String vipLevel;
    // 游戏币余额
    private String balance;
    private String sign;

    public int getReportType() {
        return reportType;
    }

    /**
     * Any int is accepted; values outside 0 to 3 are not rejected here.
     */
    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getSign() {
        return sign;
    }

    /**
     * Stored as given; this class neither computes nor checks the signature.
     */
    public void setSign(String sign) {
        this.sign = sign;
    }
}
