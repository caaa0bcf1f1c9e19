/*
 * Subclass that keeps the parent's lifecycle, charge and exit behaviour but replaces init and the
 * channel identity. Its init registers a callback whose login handling lives in the overload that
 * also receives a Handler. That overload passes the full login JSON, not a filtered copy, to
 * onLoginSuccess together with the handler. All other results are relayed exactly as in the
 * parent.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.os.Handler;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

import org.json.JSONObject;

public class FuseSdkPlay800 extends FuseSdkEvtelix {

    @Override
    public void init(Activity activity, GameInitInfo gameInitInfo, final ImplCallback implCallback) {
        Logger.d("FuseSdkPlay800 init ...");
        SdkInitInfo sdkInitInfo = new SdkInitInfo();
        sdkInitInfo.setLandscape(gameInitInfo.isLandscape());
        sdkInitInfo.setFloatPosition(gameInitInfo.getFloatPosition());
        // The init parameters and the trailing flag match the parent, so only the login relay
        // differs.
        EvtelixCoreSdk.getInstance().init(activity, sdkInitInfo, new EvtelixCallback() {
            @Override
            public void initOnFinish(int code, String result) {
                implCallback.onInitFinish(code, result);
            }

            // 登录结果由带 Handler 的重载处理
            @Override
            public void loginOnFinish(final int code, final String result) {

            }

            @Override
            public void loginOnFinish(final int code, final String result, Handler handler) {

                Logger.d("code " + code + " result : " + result);

                if (code == 0) {
                    try {
                        // No token check is made, so any valid JSON object counts as success; for
                        // example, "{}" still reaches onLoginSuccess.
                        JSONObject resultJson = new JSONObject(result);
                        // The handler from the core SDK is forwarded where the parent passes null.
                        implCallback.onLoginSuccess(resultJson, null, handler);
                        // 初始化悬浮按钮
                        FloatingCenterManager.getInstance(activity).onlyAttach();
                    } catch (Exception e) {
                        // Catching Exception rather than only JSONException means an exception
                        // from onLoginSuccess or from attaching the floating button also reports
                        // -1, after success may already have been delivered.
                        e.printStackTrace();
                        implCallback.onLoginFail(-1, "登录参数异常");
                    }
                } else {
                    // Non-zero codes pass through unchanged, as in the parent.
                    implCallback.onLoginFail(code, result);
                }

            }

            @Override
            public void reLoginOnFinish(int code, String result) {
                implCallback.onReLoginByFloatWindow(code, result);
            }

            @Override
            public void registerReport(String message) {
                implCallback.registerReport(message);
            }

            @Override
            public void payOnFinish(int code, String result) {
                implCallback.onPayFinish(code, result);
            }

            @Override
            public void exitOnFinish(int code, String result) {
                implCallback.onExitFinish(code, result);
            }
        }, true);
    }

    @Override
    public String getChannelName() {
        // Channel identifier for this subclass, replacing the parent's "evtelix".
        return "p8";
    }

    @Override
    public String getChannelVersion() {
        // Same version string as the parent, returned by this override.
        return "3.5.0.240815";
    }

}
