package cn.evtelix.gamesdk.base.inter;

import android.graphics.Bitmap;

/**
 * 游戏闪屏页回调
 */
public interface IWelcome {

    /**
     * @param image       渠道闪屏图，无则为 null
     * @param channelName 渠道名
     */
    void onLoadImage(Bitmap image, String channelName);

    /**
     * 闪屏结束，游戏可以继续
     */
    void onSuccess(String msg);
}
