package cn.evtelix.gamesdk.base.inter;

/**
 * 本地聚合发给云端聚合的事件
 */
public interface NativeEventCallBack {

    void relogin();

    /**
     * @param configData 初始化配置 (同 init 接口返回的 data)
     */
    void initSuccess(String configData);
}
