/*
 * Commands from the cloud aggregation that local code carries out: charge, role login, create and
 * upgrade, register report and relogin.
 */
package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;

/**
 * 云端聚合发来的指令，由本地执行
 */
public interface CloudEventCallBack {

    void charge(GameChargeInfo chargeInfo);

    void roleLogin(GameRoleInfo roleInfo);

    void roleCreate(GameRoleInfo roleInfo);

    void roleUpgrade(GameRoleInfo roleInfo);

    void registerReport();

    void relogin();
}
