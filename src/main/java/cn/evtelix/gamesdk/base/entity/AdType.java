package cn.evtelix.gamesdk.base.entity;

/**
 * 广告类型，type 与服务端广告位配置 (adConfig list 的 adType) 一致
 */
public enum AdType {

    // 激励视频
    REWARD_VIDEO(1);

    private final int type;

    AdType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
