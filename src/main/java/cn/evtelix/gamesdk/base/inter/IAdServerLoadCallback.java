/*
 * Ad module results sent to the aggregation layer; onAdReward and onAdClick add the platform
 * result code and reward count that the game callback does not get.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 广告模块回报给聚合层的结果；奖励与点击附带平台结果码和奖励数，用于广告日志
 */
public interface IAdServerLoadCallback {

    void onAdClose(String positionId);

    void onAdLoadError(int code, String msg);

    void onAdReward(String positionId, int code, int reward);

    void onAdClick(String positionId, int code, int reward);

    void onPlayComplete(String positionId);
}
