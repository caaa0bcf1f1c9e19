/*
 * One-method interface whose checkUpdate receives an AppUpdate and an Activity and returns
 * nothing.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.AppUpdate;

public interface IUpdate {
    void checkUpdate(AppUpdate appUpdate, Activity activity);
}
