/*
 * Callback interface with one method, event, that takes no arguments and returns nothing.
 */
package cn.evtelix.gamesdk.base.inter;

/**
 * 用户行为统计
 *
 */
public interface IGameUserBehaviorStatsEvent {

    void event();
}
