/*
 * Three device id strings that default to empty rather than null.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 设备标识 (device_label)，未取到时为空串
 */
public class DevicesInfo {
    public String oaid = "";
    public String vaid = "";
    public String aaid = "";
}
