package cn.evtelix.core.inter;

/**
 * 登录回调接口
 */
public interface EvtelixLoginCallBack {
    /**
     * 登录成功
     */
    void onLoginSuccess();

    /**
     * 登录取消
     */
    void onLoginCancel();

    /**
     * 登录失败
     * @param msg 失败信息
     */
    void onLoginFailed(String msg);
}
