/*
 * Channel-side role reporting; each call gets the current Activity and the GameRoleInfo for
 * create, login or upgrade.
 */
package cn.evtelix.gamesdk.base.inter;

import android.app.Activity;

import cn.evtelix.gamesdk.base.entity.GameRoleInfo;

/**
 * 渠道模块的角色上报
 */
public interface IRole {

    void roleCreate(Activity activity, GameRoleInfo roleInfo);

    void roleLogin(Activity activity, GameRoleInfo roleInfo);

    void roleUpgrade(Activity activity, GameRoleInfo roleInfo);
}
