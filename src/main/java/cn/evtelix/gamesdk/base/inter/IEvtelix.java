package cn.evtelix.gamesdk.base.inter;

import android.content.Context;

/**
 * 自有账号体系模块
 */
public interface IEvtelix {

    void initJLib(Context context);

    /**
     * @param info 初始化返回的 evtelix 配置 (json)
     */
    void sysInitInfo(String info);
}
