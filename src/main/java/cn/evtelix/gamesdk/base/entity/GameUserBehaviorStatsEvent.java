/*
 * Gson payload for one behavior tracking event. SerializedName maps the fields to user_id, role_id
 * and report_event, so renaming the Java fields does not change the json keys.
 */
package cn.evtelix.gamesdk.base.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 行为埋点事件，整体经 Gson 序列化为请求体 (user_id、role_id、report_event)
 */
public class GameUserBehaviorStatsEvent {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("report_event")
    private ReportEvent reportEvent;

    /**
     * userId has a setter but no getter, so it is only written here and read back through
     * serialization.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public ReportEvent getReportEvent() {
        return reportEvent;
    }

    public void setReportEvent(ReportEvent reportEvent) {
        this.reportEvent = reportEvent;
    }
}
