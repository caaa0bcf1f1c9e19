/*
 * Contract for a channel module. init receives the game's options and an ImplCallback for results.
 * The module then handles login, relogin, charge and the exit view, and answers name, version and
 * user id queries. setPrePayOrderInfo hands charge data over ahead of charge.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;

/**
 * 渠道模块 (由 PlatCidGenerator 按渠道id创建)
 */
public interface IFuse {

    void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback);

    String getChannelName();

    String getChannelVersion();

    void login(Activity activity);

    void reLogin(Activity activity);

    void setPrePayOrderInfo(GameChargeInfo chargeInfo);

    void charge(Activity activity, GameChargeInfo chargeInfo);

    void showExitView(Activity activity);

    boolean hasExitView(Activity activity);

    String getUserId();
}
