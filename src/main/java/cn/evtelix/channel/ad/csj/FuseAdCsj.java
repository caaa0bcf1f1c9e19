/*
 * Rewarded-video module behind the IAd interface. init and loginSuccess do nothing here, and
 * setAdInfo only stores the game and channel ad settings. loadVideo reads those settings, loads
 * and shows a video for the channel slot, and passes each player event back to the caller's
 * IAdServerLoadCallback tagged with the game's position id. setAdInfo should come before
 * loadVideo, because otherwise the position id is null and the slot is empty.
 */
package cn.evtelix.channel.ad.csj;

import android.app.Activity;
import android.app.Application;

import cn.evtelix.gamesdk.base.entity.ChannelAdInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.inter.IAd;
import cn.evtelix.gamesdk.base.inter.IAdServerLoadCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.stubs.ad.RewardVideoStandIn;

/**
 * 广告平台id 15 的激励视频模块，由 PlatAdGenerator 反射创建
 */
public class FuseAdCsj implements IAd {

    /**
     * Holds the game-side position id that tags every callback; it stays null until setAdInfo.
     */
    private GameAdInfo gameAdInfo;

    /**
     * Holds the channel slot passed to the video loader.
     */
    private ChannelAdInfo channelAdInfo;

    @Override
    public void init(Activity activity) {
        // 广告SDK无需初始化
    }

    @Override
    public void loginSuccess() {
        // 广告SDK不需要登录信息
    }

    @Override
    public void setAdInfo(Application application, GameAdInfo gameAdInfo, ChannelAdInfo channelAdInfo) {
        this.gameAdInfo = gameAdInfo;
        this.channelAdInfo = channelAdInfo;
    }

    @Override
    public void loadVideo(Activity activity, final IAdServerLoadCallback callback) {
        // posId is captured once, so a later setAdInfo does not change the id reported for a video
        // that is already playing.
        final String posId = gameAdInfo == null ? null : gameAdInfo.getPositionId();
        // A missing channel config loads with an empty slot id rather than a null one.
        String slotId = channelAdInfo == null ? "" : channelAdInfo.getAdPositionId();
        Logger.i("csj loadVideo slot: " + slotId);
        RewardVideoStandIn.loadAndShow(activity, slotId, new RewardVideoStandIn.Listener() {
            @Override
            public void onError(int code, String message) {
                Logger.e("csj load error: " + code + " " + message);
                // Load errors pass the loader's code and message through unchanged.
                callback.onAdLoadError(code, message);
            }

            @Override
            public void onClick() {
                // A click carries no amounts, so both numbers are sent as 0.
                callback.onAdClick(posId, 0, 0);
            }

            @Override
            public void onReward(int code, int amount) {
                callback.onAdReward(posId, code, amount);
            }

            @Override
            public void onVideoComplete() {
                callback.onPlayComplete(posId);
            }

            @Override
            public void onClose() {
                callback.onAdClose(posId);
            }
        });
    }
}
