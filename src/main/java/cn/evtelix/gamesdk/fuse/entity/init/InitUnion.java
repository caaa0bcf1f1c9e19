package cn.evtelix.gamesdk.fuse.entity.init;

/**
 * 初始化返回的 union 配置，各项缺省时为 null
 */
public class InitUnion {
    // 公告
    public InitNotice init_notice;
    // 更新
    public InitUpdate init_update;
    public InitH5 init_h5;
    // 投放 SDK 配置
    public InitTFSdk init_tf_sdk;
    // 实名开关 (real_name_switch)
    public InitRealNameSwitch init_real_name_switch;
}
