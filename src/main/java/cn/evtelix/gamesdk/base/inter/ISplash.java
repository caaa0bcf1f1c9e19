/*
 * Lets a channel module drive the game's splash screen through IWelcome callbacks.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

/**
 * 有闪屏的渠道模块
 */
public interface ISplash {

    void initWelcomeActivity(Activity activity, IWelcome welcome);
}
