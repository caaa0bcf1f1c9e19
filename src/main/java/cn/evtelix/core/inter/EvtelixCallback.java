package cn.evtelix.core.inter;

import android.os.Handler;

/**
 * 后浪接口回调
 */
public interface EvtelixCallback {
    /**
     * 初始化完成
     * @param code 结果码
     * @param msg 结果信息
     */
    void initOnFinish(int code, String msg);

    /**
     * 登录回调
     * @param state 结果码
     * @param data 返回数据
     */
    void loginOnFinish(int state, String data);
    /**
     * 登录回调
     * @param state 结果码
     * @param data 返回数据
     */
    default void loginOnFinish(int state, String data, Handler handler){}

    /**
     * 二次登录回调
     * @param code      结果码
     * @param sessionId 二次登录返回的 sessionId
     */
    void reLoginOnFinish(int code, String sessionId);

    /**
     * 支付回调
     * @param code 结果码
     * @param msg 返回信息
     */
    void payOnFinish(int code, String msg);

    /**
     * 退出游戏回调
     * @param code 结果码
     * @param desc 结果描述
     */
    void exitOnFinish(int code, String desc);

    /**
     * 游戏的一些上报
     * @param device 上报的额外参数
     */
    void registerReport(String device);
}
