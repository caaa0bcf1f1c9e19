/*
 * Adapts the game-facing fuse interfaces to the core SDK singleton. init builds an SdkInitInfo
 * from the game's orientation and float position. It then registers one callback that relays init,
 * login, relogin, registration-report, pay and exit results to the given ImplCallback, so
 * implCallback hears about results only through that registration. A successful login is cut down
 * to a new JSON object holding the token and, when present, is_reg_user, and then the floating
 * button is attached. Most activity hooks pass straight through to the core SDK, and start,
 * resume, restart, pause and stop also record the activity in mActivity.
 */
package cn.evtelix.gamesdk.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IDevices;
import cn.evtelix.gamesdk.base.inter.IDevicesCallBack;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IGameUserBehaviorStatsEvent;
import cn.evtelix.gamesdk.base.inter.IEvtelix;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.IUpdate;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK聚合层fuse
 */
public class FuseSdkEvtelix implements IFuse, IRole, IActivityCycle, IDevices, IEvtelix, IApplication, IUpdate, IGameUserBehaviorStatsEvent {

    /**
     * Channel identifier returned by getChannelName.
     */
    private static final String CHANNEL_NAME = "evtelix";
    /**
     * Overwritten with the latest activity on each start, resume, restart, pause and stop call.
     */
    private Activity mActivity;

    /**
     * Only the landscape flag and float position from gameInitInfo reach the core SDK;
     * implCallback is captured by every relay below, so a null implCallback fails on the first
     * result delivered.
     */
    @Override
    public void init(Activity activity, GameInitInfo gameInitInfo, final ImplCallback implCallback) {
        Logger.d("FuseSdkEvtelix init ...");
        SdkInitInfo sdkInitInfo = new SdkInitInfo();
        sdkInitInfo.setLandscape(gameInitInfo.isLandscape());
        sdkInitInfo.setFloatPosition(gameInitInfo.getFloatPosition());
        EvtelixCoreSdk.getInstance().init(activity, sdkInitInfo, new EvtelixCallback() {
            @Override
            public void initOnFinish(int code, String result) {
                implCallback.onInitFinish(code, result);
            }

            @Override
            public void loginOnFinish(final int code, final String result) {

                Logger.d("code " + code + " result : " + result);

                // Code 0 means success; any other code reaches onLoginFail with the raw code and
                // result string unchanged.
                if (code == 0) {
                    try {
                        // A fresh object limits what the game receives; for example
                        // {"token":"t","is_reg_user":1,"uid":5} becomes
                        // {"token":"t","is_reg_user":1}.
                        JSONObject resultJson = new JSONObject();
                        JSONObject callbackJson = new JSONObject(result);
                        // getString throws JSONException when token is missing, which routes to
                        // the catch below and reports -1.
                        resultJson.put("token", callbackJson.getString("token"));
                        if (callbackJson.has("is_reg_user")) {
                            resultJson.put("is_reg_user", callbackJson.getInt("is_reg_user"));
                        }
                        // Success is reported before the floating button is attached, with the
                        // second and third arguments left null.
                        implCallback.onLoginSuccess(resultJson, null, null);

                        // 初始化悬浮按钮
                        FloatingCenterManager.getInstance(activity).onlyAttach();
                    } catch (JSONException e) {
                        // Bad JSON or a missing token becomes failure -1 with a fixed message, and
                        // the floating button is not attached.
                        e.printStackTrace();
                        implCallback.onLoginFail(-1, "登录参数异常");
                    }
                } else {
                    implCallback.onLoginFail(code, result);
                }

            }

            @Override
            public void reLoginOnFinish(int code, String result) {
                // Account switches started from the floating window reach the game through a
                // separate callback from normal login.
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
        return CHANNEL_NAME;
    }

    @Override
    public String getChannelVersion() {
        return "3.5.0.240815";
    }

    @Override
    public void login(Activity activity) {
        // The outcome arrives asynchronously through loginOnFinish registered in init.
        EvtelixCoreSdk.getInstance().login(activity);
    }

    @Override
    public void reLogin(Activity activity) {
        //调起切换用户界面
        EvtelixSdkImplCallback.logout(activity);
    }

    /**
     * Nothing is prepared ahead; charge hands chargeInfo straight to the core pay call.
     */
    @Override
    public void setPrePayOrderInfo(GameChargeInfo chargeInfo) {

    }

    @Override
    public void charge(Activity activity, GameChargeInfo chargeInfo) {
        EvtelixCoreSdk.getInstance().pay(activity, chargeInfo);
    }

    @Override
    public void showExitView(Activity activity) {
        EvtelixCoreSdk.getInstance().showExitView(activity);
    }

    /**
     * Returns true for every activity, matching showExitView, which opens the core SDK's own exit
     * view.
     */
    @Override
    public boolean hasExitView(Activity activity) {
        return true;
    }

    //获取当前用户userId
    @Override
    public String getUserId() {
        // Reads the userId field of the shared login-info singleton; this class holds no user
        // state of its own.
        return FuseBackLoginInfo.getInstance().userId;
    }

    @Override
    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {

    }

    @Override
    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {

    }

    @Override
    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {

    }

    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        // Passes true only when initBean, its initBuoy and a non-zero is_show all exist; for
        // example, a null initBean or is_show 0 gives false.
        EvtelixCoreSdk.getInstance().onResume(activity, EvtelixSdkImpl.initBean != null && EvtelixSdkImpl.initBean.initBuoy != null && EvtelixSdkImpl.initBean.initBuoy.is_show != 0);
    }

    /**
     * Extra overload outside the interface that lets the caller set buoy visibility instead of
     * deriving it from initBean.
     */
    public void onResume(Activity activity, boolean isVisible) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onResume(activity, isVisible);
    }

    @Override
    public void onReStart(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onReStart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mActivity = activity;
        EvtelixCoreSdk.getInstance().onStop(activity);
    }

    /**
     * Unlike the other lifecycle hooks, nothing is forwarded to the core SDK and mActivity is left
     * as it was.
     */
    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        EvtelixCoreSdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        EvtelixCoreSdk.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        EvtelixCoreSdk.getInstance().onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        EvtelixCoreSdk.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void getOaid(Context context, IDevicesCallBack callBack) {

    }

    @Override
    public void getVaid(Context context, IDevicesCallBack callBack) {

    }

    @Override
    public void getAaid(Context context, IDevicesCallBack callBack) {

    }

    @Override
    public void initJLib(Context context) {

    }

    @Override
    public void sysInitInfo(String info) {
        // The info string goes to the core SDK unparsed.
        EvtelixCoreSdk.getInstance().sysInitInfo(info);
    }

    @Override
    public void initApplication(Application application) {

    }

    @Override
    public void attachBaseContext(Application application, Context base) {

    }

    @Override
    public void checkUpdate(AppUpdate update, Activity activity) {

    }

    @Override
    public void event() {

    }
}
