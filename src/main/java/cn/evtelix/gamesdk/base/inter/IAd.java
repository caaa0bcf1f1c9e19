package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;
import android.app.Application;

import cn.evtelix.gamesdk.base.entity.ChannelAdInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;

/**
 * 广告平台模块 (由 PlatAdGenerator 按广告平台id反射创建)
 */
public interface IAd {

    void init(Activity activity);

    void loginSuccess();

    /**
     * @param gameAdInfo    游戏传入的角色信息，可为 null
     * @param channelAdInfo 服务端配置的激励视频广告位，可为 null
     */
    void setAdInfo(Application application, GameAdInfo gameAdInfo, ChannelAdInfo channelAdInfo);

    void loadVideo(Activity activity, IAdServerLoadCallback callback);
}
