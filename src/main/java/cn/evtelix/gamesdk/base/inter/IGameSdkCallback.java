package cn.evtelix.gamesdk.base.inter;

/**
 * 游戏实现的 SDK 回调，code 0 为成功
 */
public interface IGameSdkCallback {

    void initOnFinish(int code, String msg);

    /**
     * @param result 成功时为登录信息 json (user_id、token/cp_sign、timestamp)
     */
    void loginOnFinish(int code, String result);

    /**
     * 切换账号 (悬浮窗/用户中心) 后通知游戏回到登录
     */
    void reLoginByFloatWindow(int code, String msg);

    void payOnFinish(int code, String msg);

    void exitOnFinish(int code, String msg);
}
