/*
 * Plain public fields, filled from the cached channel config json by field name.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 渠道参数配置，字段名与缓存的 channelConfig json 一致
 */
public class ChannelConfig {
    public String appId;
    public String appSecret;
    public String name;
    public int type;
    public int channel_id;
}
