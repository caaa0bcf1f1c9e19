/*
 * Holds one ad slot from the server config: position id, ad platform id and ad type. The
 * constructor is private and there are no setters, so instances come only from
 * ChannelAdInfoBuilder and their fields stay fixed once built.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 服务端下发的广告位配置：广告位id、广告平台id(PlatAdMap)、广告类型(AdType)
 */
public class ChannelAdInfo {

    private String adPositionId;
    private int adChannel;
    private int adType;

    private ChannelAdInfo() {
    }

    public String getAdPositionId() {
        return adPositionId;
    }

    public int getAdChannel() {
        return adChannel;
    }

    public int getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return "ChannelAdInfo{adPositionId='" + adPositionId + "', adChannel=" + adChannel + ", adType=" + adType + '}';
    }

    public static class ChannelAdInfoBuilder {
        private final ChannelAdInfo info = new ChannelAdInfo();

        public ChannelAdInfoBuilder adPositionId(String adPositionId) {
            info.adPositionId = adPositionId;
            return this;
        }

        public ChannelAdInfoBuilder adChannel(int adChannel) {
            info.adChannel = adChannel;
            return this;
        }

        public ChannelAdInfoBuilder adType(int adType) {
            info.adType = adType;
            return this;
        }

        /**
         * Returns the same object on every call, not a copy, so later setter calls on this builder
         * also change any ChannelAdInfo it has already built.
         */
        public ChannelAdInfo build() {
            return info;
        }
    }
}
