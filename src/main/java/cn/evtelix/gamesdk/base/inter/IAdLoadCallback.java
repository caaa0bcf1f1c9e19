/*
 * Game-facing ad events; unlike IAdServerLoadCallback, reward and click pass only the position id,
 * with no result code or reward count.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 游戏加载激励视频的回调，参数为广告位id
 */
public interface IAdLoadCallback {

    void onAdLoadError(int code, String msg);

    void onAdReward(String positionId);

    void onPlayComplete(String positionId);

    void onAdClose(String positionId);

    void onAdClick(String positionId);
}
