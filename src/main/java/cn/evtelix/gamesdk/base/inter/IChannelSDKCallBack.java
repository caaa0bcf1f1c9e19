/*
 * Lets a channel module receive the ChannelSDKCallBack it reports init and login results to.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 接收聚合层回调的渠道模块
 */
public interface IChannelSDKCallBack {

    void setChannelSDKCallBack(ChannelSDKCallBack channelSDKCallBack);
}
