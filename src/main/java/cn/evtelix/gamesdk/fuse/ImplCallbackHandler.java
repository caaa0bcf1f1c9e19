/*
 * Adapts channel SDK events to the game's IGameSdkCallback, with most callbacks passing code and
 * message straight through. Login success is the exception: it either answers the game directly
 * from cloud-processed data, or uploads the channel login to the cloud and then runs local
 * verification. The activity, FuseSdkImpl and game callback given at construction are shared with
 * those parts. For example, init sets impl.initChannelState, and a login failure clears the
 * FuseBackLoginInfo singleton.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.gamesdk.base.entity.CloudMsgType;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;
import cn.evtelix.network.model.ParamMap;
import cn.evtelix.support.jarvis.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ImplCallbackHandler implements ImplCallback {

    private IGameSdkCallback callback;
    private Activity mActivity;
    private FuseSdkImpl impl;

    public ImplCallbackHandler(Activity activity, FuseSdkImpl impl, IGameSdkCallback fuseGameSdkCallback) {
        this.mActivity = activity;
        this.impl = impl;
        this.callback = fuseGameSdkCallback;
    }

    /**
     * sdk 初始化完成回调
     */
    @Override
    public void onInitFinish(int code, String result) {
        // With a null impl the method returns early and the game callback never hears that init
        // finished.
        if (impl == null) {
            Logger.e("FuseSdkImpl is null");
            return;
        }
        Logger.i("sdk初始化成功");
        // Only code 0 marks the channel as initialized, but the code and result are forwarded to
        // the game either way.
        impl.initChannelState = code == 0; // 初始化结束
        impl.callInitFinish(callback, code, result);
    }

    /**
     * 登录成功回调
     *
     * @param param    参数
     * @param tip
     * @param mHandler
     */
    @Override
    public void onLoginSuccess(JSONObject param, String tip, Handler mHandler) {
        // A "cloud" tip returns the FuseBackLoginInfo singleton as JSON with code 0 and skips both
        // upload and verification. A null tip, as the Object overload passes, takes the else
        // branch.
        if ("cloud".equals(tip)) {
            // 云端处理登录信息, 处理后进行回调
            Logger.i("云端处理渠道登录信息");
            callback.loginOnFinish(0, FuseBackLoginInfo.getInstance().toJsonString());
        } else {
            // 渠道登录回调后，将渠道的登录参数上传
            try {
                JSONObject loginJson = new JSONObject();
                // Both values are Gson strings nested as string fields, so the receiver has to
                // parse them a second time.
                loginJson.put("loginInfo", new Gson().toJson(BackLoginInfo.getInstance()));
                loginJson.put("session", new Gson().toJson(EvtelixSdkImpl.session));
                // For this one channel name, adId and channel must be present in param. getString
                // and getInt throw if they are missing, which jumps to the catch and skips the
                // cloud message.
                if ("oppo".equals(impl.getChannelName())) {
                    // 记录oppo渠道 ad_id 配置参数
                    String ad_id = param.getString("adId");
                    Integer oppo_channel = param.getInt("channel");
                    ParamMap.put("oppo_ad_id", ad_id);
                    ParamMap.put("oppo_channel", oppo_channel);
                }
                impl.sendMsgToCloud(CloudMsgType.PLATFORM_LOGIN_SUCCESS.getType(), loginJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 渠道登录，本地流程
            ResultNotify.userLoginVerify(mActivity, impl, callback, param, mHandler, impl.isCloudChannel());
        }
    }

    /**
     * 登录成功回调
     *
     * @param loginInfo 参数
     * @param mHandler
     */
    @Override
    public void onLoginSuccess(Object loginInfo, Handler mHandler) {
        try {
            // A Gson round trip turns any login bean into a JSONObject. If parsing fails, the game
            // gets no login callback at all.
            JSONObject param = new JSONObject(new Gson().toJson(loginInfo));
            onLoginSuccess(param, null, mHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换账号回调
     */
    @Override
    public void onAccountSwitch(String channelName) {
        // An account switch is reported as a successful login (code 0), with the channel name in
        // place of login JSON.
        callback.loginOnFinish(0, channelName);
    }

    /**
     * 登录失败回调
     */
    @Override
    public void onLoginFail(int code, String msg) {
        // Cached fused login info is cleared on every failure, whatever the code.
        FuseBackLoginInfo.getInstance().reset();
        // Android toasts must be shown from the UI thread, so the message is posted to the
        // activity.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.toastInfo(mActivity, msg);
            }
        });
        // 仅这两种错误码回调给游戏
        if (code == 2012 || code == -101) {
            callback.loginOnFinish(code, msg);
        }
    }

    /**
     * 悬浮窗重新登录通知
     */
    @Override
    public void onReLoginByFloatWindow(int code, String msg) {
        callback.reLoginByFloatWindow(code, msg);
    }

    /**
     * 获取订单号，未使用
     */
    @Override
    public void getOrderId(JSONObject jsonObject, GameChargeInfo gameChargeInfo, IRequestCallback iRequestCallback) {

    }

    /**
     * 支付成功回调
     */
    @Override
    public void onPayFinish(int code, String msg) {
        callback.payOnFinish(code, msg);

    }

    /**
     * 刷新token
     */
    @Override
    public void refreshToken(Context context, JSONObject jsonObject, IRequestCallback iRequestCallback) {
        // 暂不使用
    }

    /**
     * 注册成功后，进行注册上报
     */
    @Override
    public void registerReport(String uid) {
        impl.registerReport(mActivity);
    }

    /**
     * 退出回调
     */
    @Override
    public void onExitFinish(int code, String result) {
        callback.exitOnFinish(code, result);
    }
}
