/*
 * Callbacks a channel SDK fires into the aggregation layer for the init result and for login
 * success.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 渠道 SDK 通知聚合层的回调
 */
public interface ChannelSDKCallBack {

    void onInitSuccess(String msg, String msgType);

    void onInitFailed(Integer errorCode, String errorMsg);

    void onLoginSuccess();
}
