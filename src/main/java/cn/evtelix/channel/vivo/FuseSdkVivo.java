/*
 * Connects the game's fusion layer to the vivo union SDK. Login, role reports, payment and exit go
 * out to vivo, and vivo's callbacks come back as ImplCallback and ChannelSDKCallBack events. init
 * must run first, because it stores the ImplCallback that every later result goes through. The
 * openId from a vivo login is kept and put on each vivo pay order as the external uid. Almost
 * every entry point records the latest Activity in mActivity, which later vivo calls and the login
 * tips dialog use. A cancelled or logged-out vivo account sets needLogin, and a blocking dialog
 * then asks the player to log in until a vivo login succeeds.
 */
package cn.evtelix.channel.vivo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import cn.evtelix.channel.vivo.util.VivoPayReqCode;
import cn.evtelix.channel.vivo.util.VivoUnionHelper;
import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.EvtelixSdkImplCallback;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.ChannelSDKCallBack;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IChannelSDKCallBack;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IOrder;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.ISetting;
import cn.evtelix.gamesdk.base.inter.ISplash;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融合SDK中的VIVO渠道，主要是与中间层对接
 */
public class FuseSdkVivo implements IFuse, IRole, IOrder, IActivityCycle, ISplash, IApplication,
        VivoAccountCallback, VivoPayCallback, VivoRealNameInfoCallback, ISetting, IChannelSDKCallBack {

    /**
     * Returned by getChannelName, which also passes it to the welcome screen in
     * initWelcomeActivity.
     */
    private static final String CHANNEL_NAME = "vivo";
    /**
     * Returned by getChannelVersion.
     */
    private static final String CHANNEL_VERSION = "4.7.8.0";

    /**
     * Latest Activity passed into any entry point; loginVivoAccount, payV2, getRealNameInfo and
     * the tips dialog all run against it.
     */
    private Activity mActivity;
    /**
     * vivo openId from the last successful login; cleared to "" by reLogin and sent as ext uid in
     * createPayInfo.
     */
    private String openId;
    private static String TAG = "FuseSdkVivo";
    /**
     * Set only in init; all init, login and pay results reach the game through it.
     */
    private ImplCallback mImplCallback;
    /**
     * Set through setChannelSDKCallBack and told about each successful vivo login.
     */
    private ChannelSDKCallBack channelSDKCallBack;

    /**
     * sdk在初始化后是否需要再次登录
     */
    private boolean needLogin = false;

    /**
     * 提示登录对话框
     */
    private TipsDialog alertDialog;


    @Override
    public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
        mActivity = activity;
        mImplCallback = implCallback;
        Logger.e("init VIVO :" + activity.getClass().getName());
        // 非 vivo 内支付时由核心 SDK 的支付页完成，其结果经此回调告知游戏
        EvtelixCoreSdk.getInstance().init(activity, new SdkInitInfo(), new EvtelixCallback() {
            @Override
            public void initOnFinish(int code, String msg) {
            }

            @Override
            public void loginOnFinish(int state, String data) {
            }

            @Override
            public void reLoginOnFinish(int code, String sessionId) {
            }

            @Override
            public void payOnFinish(int code, String msg) {
                mImplCallback.onPayFinish(code, msg);
            }

            @Override
            public void exitOnFinish(int code, String desc) {
            }

            @Override
            public void registerReport(String device) {
            }
        }, true);
    }


    /**
     * Results arrive asynchronously in onVivoAccountLogin, onVivoAccountLoginCancel or
     * onVivoAccountLogout.
     */
    @Override
    public void login(Activity activity) {
        mActivity = activity;
        loginVivoAccount();
    }


    /**
     * Switching account makes no vivo call: it clears the stored openId and the global login flag,
     * has the core SDK log out, and in the logout completion reports code 0 to the game.
     */
    @Override
    public void reLogin(Activity activity) {
        mActivity = activity;
        openId = "";
        // With this flag false, the next onResume shows the login tips whenever needLogin is also
        // set.
        EvtelixSdkImpl.isLoginSuccess = false;
        EvtelixSdkImplCallback.logout(activity, () -> mImplCallback.onReLoginByFloatWindow(0, "切换账号"));
    }

    @Override
    public void charge(Activity activity, GameChargeInfo gameChargeInfo) {
        mActivity = activity;

        // Only the value "1" routes the payment through vivo. Any other value opens the core SDK
        // pay page, whose result comes back through the payOnFinish registered in init.
        if (gameChargeInfo.getPayInside().equals("1")) {
            //VIVO充值方法
            VivoPayInfo vivoPayInfo = createPayInfo(activity, openId, gameChargeInfo);
            Logger.i(TAG + " vivoPayInfo " + vivoPayInfo);

            Logger.i(TAG + " vivoPayInfo openId " + openId);
            Logger.i(TAG + " vivoPayInfo uid " + vivoPayInfo.getExtUid());

            // The result comes back in onVivoPayResult, because this class is passed as the
            // VivoPayCallback.
            VivoUnionSDK.payV2(mActivity, vivoPayInfo, this);
        } else {
            EvtelixCoreSdk.getInstance().pay(mActivity, gameChargeInfo);
        }
    }


    /**
     * The vivo signature comes from the "order_sign" key of the JSON in extChannel. If that text
     * is not valid JSON or lacks the key, the JSONException is only printed and the order is built
     * with an empty signature. The game order id fills both the CP order number and the ext info,
     * and the amount is turned into text with String.valueOf, so 600 becomes "600".
     */
    public static VivoPayInfo createPayInfo(Activity activity, String openId, GameChargeInfo gameChargeInfo) {
        String channelExt = gameChargeInfo.getExtChannel();
        String vivoSign = "";
        try {
            JSONObject json = new JSONObject(channelExt);
            Logger.e(TAG + " " + channelExt);
            vivoSign = json.getString("order_sign");
            Logger.e(TAG + " " + vivoSign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new VivoPayInfo.Builder()
                .setAppId(VivoUnionHelper.getAppId(activity))
                .setCpOrderNo(gameChargeInfo.getOrderId())
                .setExtInfo(gameChargeInfo.getOrderId())
                .setNotifyUrl(gameChargeInfo.getChannelNotifyUrl())
                .setOrderAmount(String.valueOf(gameChargeInfo.getAmount()))
                .setProductDesc(gameChargeInfo.getProductDesc())
                .setProductName(gameChargeInfo.getProductName())
                .setVivoSignature(vivoSign)
                .setExtUid(openId)
                .build();
    }

    /**
     * Reports that the channel has its own exit view, which showExitView shows.
     */
    @Override
    public boolean hasExitView(Activity activity) {
        mActivity = activity;
        return true;
    }

    @Override
    public void showExitView(Activity activity) {
        mActivity = activity;
        VivoUnionHelper.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitConfirm() {
                // Confirming vivo's exit dialog ends the whole process with status 0; cancelling
                // does nothing and the game keeps running.
                System.exit(0);
            }

            @Override
            public void onExitCancel() {

            }
        });
    }


    @Override
    public void onDestroy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public String getUserId() {
        // The user id comes from the core SDK's BackLoginInfo singleton, not from the vivo openId.
        return BackLoginInfo.getInstance().userId;
    }

    @Override
    public void roleCreate(Activity activity, GameRoleInfo gameRoleInfo) {
        this.mActivity = activity;
        uploadRoleInfo(gameRoleInfo);
    }

    @Override
    public void roleLogin(Activity activity, GameRoleInfo gameRoleInfo) {
        this.mActivity = activity;
        uploadRoleInfo(gameRoleInfo);
    }

    @Override
    public void roleUpgrade(Activity activity, GameRoleInfo gameRoleInfo) {
        this.mActivity = activity;
        uploadRoleInfo(gameRoleInfo);
    }

    @Override
    public void getOrderId(Activity activity, GameChargeInfo gameChargeInfo, IRequestCallback iRequestCallback) {
        this.mActivity = activity;
    }

    /**
     * roleCreate, roleLogin and roleUpgrade all send this same report. Fields are passed to
     * VivoRoleInfo in this order: role id, level, name, server id, server name.
     */
    private void uploadRoleInfo(GameRoleInfo gameRoleInfo) {
        //vivo 上传游戏角色信息
        VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(gameRoleInfo.getRoleId(), gameRoleInfo.getRoleLevel(), gameRoleInfo.getRoleName(), gameRoleInfo.getServerId(), gameRoleInfo.getServerName());
        VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
    }

    @Override
    public void onStart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onResume(Activity activity) {
        mActivity = activity;
        // 此处注意登录遮罩层被关闭的时机
        if (needLogin && !EvtelixSdkImpl.isLoginSuccess) {
            // Both conditions are needed: needLogin is set by a vivo cancel or logout, and the
            // global flag shows that no login has succeeded since.
            showLoginTips();
        }
    }

    @Override
    public void onReStart(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStop(Activity activity) {
        mActivity = activity;
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mActivity = activity;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mActivity = activity;
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        mActivity = activity;
    }


    @Override
    public void attachBaseContext(Application app, Context context) {

    }

    @Override
    public void initWelcomeActivity(Activity activity, final IWelcome welcome) {
        // No channel splash image is used: a null image is loaded together with the channel name.
        welcome.onLoadImage(null, getChannelName());

        Handler handler = new Handler(Looper.getMainLooper());
        // Even with a delay of 0, onSuccess runs in a later pass of the main looper, not inside
        // this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                welcome.onSuccess("加载完成");
            }
        }, 0);
    }

    @Override
    public void initApplication(Application application) {
        try {
            Logger.i(TAG + " InitEntry");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginVivoAccount() {
        // The login is started first and this object is registered as the account callback right
        // after; both use mActivity, so callers set it before calling.
        VivoUnionHelper.login(mActivity);
        VivoUnionSDK.registerAccountCallback(mActivity, this);
    }

    @Override
    public boolean isResumeLogin() {
        return false;
    }


    @Override
    public void onVivoAccountLogin(String username, String openId, String token) {
        try {
            // Login data goes to the game under the keys userName, openId and authToken, both as
            // the JSONObject and as its string. Any exception on this path, including one from the
            // callbacks, is reported as a login failure with code -1 and a message prefixed by
            // TAG.
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("userName", username);
            loginInfo.put("openId", openId);
            this.openId = openId;
            loginInfo.put("authToken", token);

            mImplCallback.onLoginSuccess(loginInfo, loginInfo.toString(), null);
            channelSDKCallBack.onLoginSuccess();
            // The global flag is set only after both callbacks return, so a throwing callback
            // leaves it false.
            EvtelixSdkImpl.isLoginSuccess = true;

            if (null != alertDialog) {
                // The dismissed dialog is dropped, so the next showLoginTips builds a new one
                // against the current mActivity.
                alertDialog.dismiss();
                alertDialog = null;
            }

            needLogin = false;
            // The real-name result arrives in onGetRealNameInfoSucc or onGetRealNameInfoFailed
            // below.
            getRealNameInfo();
        } catch (Exception e) {
            String msg = TAG + " onVivoAccountLogin" + e.getMessage();
            Logger.e(msg);
            mImplCallback.onLoginFail(-1, msg);
        }
    }


    /**
     * 当前实名信息
     */
    private void getRealNameInfo() {
        VivoUnionSDK.getRealNameInfo(mActivity, this);
    }

    @Override
    public void onGetRealNameInfoSucc(boolean isRealName, int age) {

    }

    @Override
    public void onGetRealNameInfoFailed() {

    }


    @Override
    public void onVivoAccountLogout(int code) {
        // Logout only marks the state; the tips appear on the next onResume if the global login
        // flag is false.
        needLogin = true;
    }

    @Override
    public void onVivoAccountLoginCancel() {
        // A cancel shows the tips at once instead of waiting for onResume.
        needLogin = true;
        showLoginTips();
    }

    private void showLoginTips() {
        // The dialog is built once and reused. Its key listener returns true and so consumes every
        // key, including Back, and outside touches do not close it. The only way out is the login
        // button, which starts login(mActivity) again.
        if (alertDialog == null) {
            alertDialog = DialogHelper.newOneBtnTipsDialog(mActivity
                    , "当前应用尚未登录,请去登录"
                    , "登录"
                    , v -> login(mActivity));
            alertDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
        // Only PAY_SUCCESS maps to code 0; any other vivo code is reported as -1 with the text
        // from VivoPayReqCode.getMsg.
        if (code == VivoPayReqCode.PAY_SUCCESS.getCode()) {
            mImplCallback.onPayFinish(0, "支付成功");
        } else {
            mImplCallback.onPayFinish(-1, VivoPayReqCode.getMsg(code));
        }
    }


    // ##################  合规
    @Override
    public void onUserAgreedAgreement(Activity activity) {
        Logger.i("onUserAgreedAgreement");
        // vivo is told of the privacy consent before init success is reported. The game receives
        // onInitFinish only from here, not from init.
        VivoUnionSDK.onPrivacyAgreed(activity);
        mImplCallback.onInitFinish(0, "初始化成功");
    }

    @Override
    public void setChannelSDKCallBack(ChannelSDKCallBack channelSDKCallBack) {
        // Must be set before a vivo login succeeds, since onVivoAccountLogin calls it.
        this.channelSDKCallBack = channelSDKCallBack;
    }

    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public void setChannelNotifyUrl(String notifyUrl) {

    }

    @Override
    public void setPrePayOrderInfo(GameChargeInfo gameChargeInfo) {

    }

}
