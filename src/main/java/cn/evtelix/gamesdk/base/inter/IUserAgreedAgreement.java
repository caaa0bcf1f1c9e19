/*
 * Single-method callback the game supplies to hear about privacy consent.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 游戏设置的回调：用户同意隐私协议时通知
 */
public interface IUserAgreedAgreement {

    void onUserAgreedAgreement();
}
