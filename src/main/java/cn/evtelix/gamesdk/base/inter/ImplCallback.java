/*
 * Results a channel module sends back to the aggregation layer: init, login, account switch,
 * payment, exit and token refresh. Login comes in two forms, a JSONObject of channel params or any
 * object that is turned into json. Order creation and token refresh answer through
 * IRequestCallback, and registerReport takes the user id.
 */
package cn.evtelix.gamesdk.base.inter;

import android.content.Context;
import android.os.Handler;

import cn.evtelix.gamesdk.base.entity.GameChargeInfo;

import org.json.JSONObject;

/**
 * 渠道模块回报给聚合层的结果 (ImplCallbackHandler 转给游戏)
 */
public interface ImplCallback {

    void onInitFinish(int code, String result);

    /**
     * @param param    渠道登录参数，作为 ext_channel 去联合登录校验
     * @param tip      "cloud" 表示云端已处理登录
     * @param handler  非空时回传校验结果
     */
    void onLoginSuccess(JSONObject param, String tip, Handler handler);

    /**
     * 登录信息对象经 Gson 转 json 后同上
     */
    void onLoginSuccess(Object loginInfo, Handler handler);

    void onAccountSwitch(String channelName);

    void onLoginFail(int code, String msg);

    void onReLoginByFloatWindow(int code, String msg);

    void getOrderId(JSONObject jsonObject, GameChargeInfo chargeInfo, IRequestCallback callback);

    void onPayFinish(int code, String msg);

    void refreshToken(Context context, JSONObject jsonObject, IRequestCallback callback);

    void registerReport(String uid);

    void onExitFinish(int code, String result);
}
