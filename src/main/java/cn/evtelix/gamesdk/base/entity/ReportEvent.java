/*
 * Enum of report event kinds whose only constant is basic.
 */
package cn.evtelix.gamesdk.base.entity;

public enum ReportEvent {

    // 应用启动
    basic

}
