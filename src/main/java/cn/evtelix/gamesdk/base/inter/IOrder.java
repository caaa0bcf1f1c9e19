/*
 * For channel modules that place orders themselves and report through IRequestCallback, or that
 * need the channel notify url set.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;

/**
 * 自行下单或需要渠道支付通知地址的渠道模块
 */
public interface IOrder {

    void getOrderId(Activity activity, GameChargeInfo chargeInfo, IRequestCallback callback);

    void setChannelNotifyUrl(String notifyUrl);
}
