package cn.evtelix.gamesdk.base.inter;

import cn.evtelix.gamesdk.base.entity.ResultInfo;

/**
 * 网络请求回调 (主线程)，失败时 code 为 -1
 */
public interface IRequestCallback {

    void onResponse(ResultInfo result);
}
