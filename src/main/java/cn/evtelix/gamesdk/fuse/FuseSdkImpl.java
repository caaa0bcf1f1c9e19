/*
 * Connects a game to three SDK bridges: a channel SDK (PlatCidSdkImpl), an optional platform SDK
 * (PlatFormSdkImpl) and an ad SDK (PlatAdSdkImpl). It routes init, login, payment, role reports,
 * heartbeats, update downloads and Activity lifecycle calls to them. Init runs in stages:
 * initFuseSdk fetches domain config, the privacy and permission path leads to startInit, and
 * startInit starts the channel init and the server init request. callInitFinish reports success
 * only once both initChannelState and initFuseSdkState are true. A pending server update
 * (isHasQiangGeng) holds back login until the update dialog is skipped or closed. In cloud mode,
 * role, pay and relogin calls are forwarded as messages rather than handled here.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.evtelix.core.EvtelixCoreSdk;
import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.utils.PermissionUtils;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.CloudMsgType;
import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.GameUserBehaviorStatsEvent;
import cn.evtelix.gamesdk.base.entity.EvtelixPackageConfig;
import cn.evtelix.gamesdk.base.entity.PackageInfo;
import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.ChannelSDKCallBack;
import cn.evtelix.gamesdk.base.inter.CloudEventCallBack;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IUserAgreedAgreement;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.inter.NativeEventCallBack;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.FusePermissionCallBack;
import cn.evtelix.gamesdk.base.utils.permission.PermissionBean;
import cn.evtelix.gamesdk.base.utils.permission.PermissionManager;
import cn.evtelix.gamesdk.fuse.entity.init.InitBean;
import cn.evtelix.gamesdk.fuse.entity.pay.PayBean;
import cn.evtelix.gamesdk.fuse.media.PollingUtils;
import cn.evtelix.gamesdk.fuse.pkg.PackageConfigInfoManager;
import cn.evtelix.gamesdk.fuse.pkg.model.PackageConfigInfo;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.DownSeekBar;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialogManager;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.gamesdk.impl.PlatAdSdkImpl;
import cn.evtelix.gamesdk.impl.PlatCidSdkImpl;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.network.base.OkhttpRequest;
import cn.evtelix.network.base.RequestBase;
import cn.evtelix.network.model.ParamMap;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.SDCardUtils;
import cn.evtelix.support.ScheduledWorker;
import cn.evtelix.support.device.DeviceInfoUtils;
import cn.evtelix.support.download.DownloadJob;
import cn.evtelix.support.download.DownloadJobListener;
import cn.evtelix.support.jarvis.Toast;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChannelSDKCallBack so the channel SDK can report its init and login results back
 * here; the constructor registers this object through registerChannelCallBack.
 */
public class FuseSdkImpl implements ChannelSDKCallBack {
    private Context mContext;
    private Application mApplication;
    private Activity mActivity;
    private IGameSdkCallback mCallback;
    /**
     * Parsed server init response, set by sdkInitRequest or by the native initSuccess event;
     * login, reLogin and charge all read it, and null means server init has not succeeded yet.
     */
    public static InitBean mInitBean;
    private GameInitInfo initInfo;
    /**
     * Set by the constructor; the static refreshData reaches mCacheOrderCallback through it, so a
     * FuseSdkImpl must have been built and initFuseSdk called before refreshData runs.
     */
    public static FuseSdkImpl instance;
    /**
     * 1 marks a relogin triggered by a cloud or native message, so reLogin does not echo RE_LOGIN
     * back to the other side; reLogin resets it to 0 on every call.
     */
    private int reLoginType = 0;
    private PlatCidSdkImpl mPlatCidSdkImpl = null;
    private PlatFormSdkImpl mPlatFormSdkImpl = null;
    private PlatAdSdkImpl mPlatFormAdImpl = null;
    /**
     * These ids stay -1 until initChannel reads the package config; the constructor stops early
     * when channelId is not positive.
     */
    private int channelId = -1;                 //渠道id
    private int formId = -1;                    //平台id
    private int formGroupId = -1;               //平台组id
    private String aid = "";                    //包id
    /**
     * Single scheduler for the 60-second role heartbeat; reused and cancelled rather than
     * recreated.
     */
    private ScheduledWorker mScheduledWorker;   //心跳时间工作线程
    private AppUpdate mAppUpdate;               //强更实体类
    private DownloadJob mDownloadJob;           //下载
    /**
     * Starts true so that login waits until init either finds no forced update or the update flow
     * ends; cannotDownload, the update dialog's close button, the native initSuccess event and the
     * no-update branch of sdkInitRequest clear it.
     */
    private boolean isHasQiangGeng = true;      //是否有强更
    /**
     * True while a background thread is polling isHasQiangGeng on behalf of a deferred login;
     * login and reLogin refuse to run while it is set.
     */
    private boolean isSleepLogin = false;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * True once the update download has been started, so the download button and the network
     * receiver do not start it twice; the receiver clears it when the network drops.
     */
    private boolean isDownJobStart;
    private Dialog phoneStorageDialog = null;
    private Dialog payLoadingDialog = null;
    private Dialog reLoginDialog = null;
    private DownSeekBar mDownSeekBar = null; //下载
    /**
     * Marks a login call as in progress or queued; set before the update check and cleared either
     * immediately or by the polling thread before it calls login again.
     */
    private boolean isExistLoginHandle;
    /**
     * Shared by every order poll, whether started from a new charge or from refreshData.
     */
    private CacheOrderInfo.CacheOrderCallback mCacheOrderCallback;
    /**
     * Package-private channel init flag; this class only reads it, and both callInitFinish and
     * initFuseSdk require it alongside initFuseSdkState.
     */
    boolean initChannelState;

    public FuseSdkImpl(Context context) {
        // Published before any other step so the static refreshData and other callers can reach
        // this object even if construction stops early.
        instance = this;
        RequestFuse.init(context);
        // initChannel fills ParamMap and the id fields, which must be set before the channelId
        // check and before any SDK bridge is created.
        initChannel(context);
        Logger.DEBUG = ParamsUtils.getOWNDebug(context);
        this.mContext = context;
        // A non-positive cid leaves all three SDK bridges null; initFuseSdk later reports -1
        // because mPlatCidSdkImpl is null.
        if(channelId <=0){
            Toast.toastInfo(context, "初始化失败，参数异常请检查");
            return;
        }
        if(mPlatCidSdkImpl == null){
            mPlatCidSdkImpl = new PlatCidSdkImpl(context, channelId);
            Logger.d("channelId : " + channelId);
            Logger.d("registerChannelCallBack");
            mPlatCidSdkImpl.registerChannelCallBack(this);
            // The SWHT channel is the cloud variant: it initialises the cloud side, routes cloud
            // and native events into this class and hides the account-switch entry in the core
            // SDK.
            if(channelId == PlatCIdMap.SWHT){
                mPlatCidSdkImpl.initCloud(context);
                registerCloudListener();
                //注册云端回事件调
                registerNativeListener();
                EvtelixCoreSdk.getInstance().hideCenterSwitchAccount = true;
            }
        }
        // The platform SDK is built only when formId is positive, the channel passes
        // isEvtelixChannel, and the channel is not in cloud mode; with formId 0, for example, it
        // stays null and registerReport logs an error.
        if(mPlatFormSdkImpl == null && (formId > 0 && PlatCIdMap.isEvtelixChannel(channelId)) && mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()){
            mPlatFormSdkImpl = new PlatFormSdkImpl(formId, formGroupId);
            Logger.d("formId : " + formId);
            Logger.d("formGroupId : " + formGroupId);
        }

        // The ad bridge is created for every valid channel, cloud or not, although loadAdConfig
        // skips cloud mode.
        if (mPlatFormAdImpl == null) {
            mPlatFormAdImpl = new PlatAdSdkImpl(context, channelId);
            Logger.d("channelId : " + channelId);
        }
    }

    private void registerCloudListener() {
        // Each cloud event is replayed on this class's method of the same name, using the activity
        // from getCloudActivity as the target activity.
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.registerCloudListener(new CloudEventCallBack() {

                @Override
                public void charge(GameChargeInfo chargeInfo) {
                    FuseSdkImpl.this.charge(mPlatCidSdkImpl.getCloudActivity(), chargeInfo);
                }

                @Override
                public void roleLogin(GameRoleInfo roleInfo) {
                    FuseSdkImpl.this.roleLogin(mPlatCidSdkImpl.getCloudActivity(), roleInfo);
                }

                @Override
                public void roleCreate(GameRoleInfo roleInfo) {
                    FuseSdkImpl.this.roleCreate(mPlatCidSdkImpl.getCloudActivity(), roleInfo);
                }

                @Override
                public void roleUpgrade(GameRoleInfo roleInfo) {
                    FuseSdkImpl.this.roleUpgrade(mPlatCidSdkImpl.getCloudActivity(), roleInfo);
                }

                @Override
                public void registerReport() {
                    FuseSdkImpl.this.registerReport(mPlatCidSdkImpl.getCloudActivity());
                }

                @Override
                public void relogin() {
                    // Relogin goes through reLoginByMsg so the reLogin it triggers does not send
                    // RE_LOGIN back to where it came from.
                    FuseSdkImpl.this.reLoginByMsg(mPlatCidSdkImpl.getCloudActivity());
                }
            });
        }
    }

    private void registerNativeListener() {
        // Native events come from the cloud side of the channel SDK; relogin is handled like the
        // cloud relogin event.
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.registerNativeListener(new NativeEventCallBack() {
                @Override
                public void relogin() {
                    FuseSdkImpl.this.reLoginByMsg(mPlatCidSdkImpl.getCloudActivity());
                }

                @Override
                public void initSuccess(String configData) {
                    // Takes the init config delivered by the channel instead of a server response,
                    // marks the server-side state as initialised and clears the update flag
                    // without any update check; callInitFinish still needs initChannelState before
                    // it reports success.
                    mInitBean = InitBean.toInitBean(configData);
                    initFuseSdkState = true;
                    isHasQiangGeng = false;
                    callInitFinish(mCallback, 0, "云端聚合SDK初始化成功");
                }
            });
        }
    }

    private void loadAdConfig() {
        // Skipped in cloud mode; the request is asynchronous, so ad entries are applied when the
        // response arrives, not before this method returns.
        if (mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            Logger.d("loadAdConfig");
            RequestFuse.getAdChannelConfig(mContext, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    if (result.isSuccess()) {
                        if (mPlatFormAdImpl != null) {
                            try {
                                // Expects a JSON object with a "list" array and hands each element
                                // to setAdInfo in order; a parse error is only printed, and a
                                // failed response only logs.
                                JSONObject allJSON = new JSONObject(result.data);
                                JSONArray list = allJSON.getJSONArray("list");
                                Logger.d("setAdInfo: " + list);
                                for (int i = 0; i < list.length(); i++) {
                                    mPlatFormAdImpl.setAdInfo(list.getJSONObject(i));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Logger.e("ad config load failed");
                    }
                }
            });
        }
    }

    //初始化渠道相关信息
    private void initChannel(Context context) {
        // Reads the packaged config once and copies each id into ParamMap for outgoing requests,
        // into the id fields used for routing, and into the PackageInfo singleton used for
        // monitoring and event reporting.
        PackageConfigInfo packageConfigInfo = PackageConfigInfoManager.getPackInfo(context);
        ParamMap.put("gid", packageConfigInfo.getGameId());
        ParamMap.put("game_site", packageConfigInfo.getGameSite());
        ParamMap.put("cid", packageConfigInfo.getCid());
        ParamMap.put("form_id", packageConfigInfo.getFormId());
        ParamMap.put("form_group_id", packageConfigInfo.getFormGroupId());
        ParamMap.put("aid", packageConfigInfo.getAid());
        ParamMap.put("material_id", packageConfigInfo.getMaterialId());

        // These fields drive the constructor's choices, such as the channelId check and the formId
        // test before the platform SDK is built.
        channelId = packageConfigInfo.getCid();
        formId = packageConfigInfo.getFormId();
        aid = packageConfigInfo.getAid();
        formGroupId = packageConfigInfo.getFormGroupId();
        //游戏信息数据保存,用于监控和埋点提交数据源
        PackageInfo.getInstance().aid = packageConfigInfo.getAid();
        PackageInfo.getInstance().formId = String.valueOf(packageConfigInfo.getFormId());
        PackageInfo.getInstance().formGroupId = String.valueOf(packageConfigInfo.getFormGroupId());
        PackageInfo.getInstance().channelId = packageConfigInfo.getCid();
        PackageInfo.getInstance().gameId = packageConfigInfo.getGameId();
        PackageInfo.getInstance().gameSite = packageConfigInfo.getGameSite();
        PackageInfo.getInstance().materialId = packageConfigInfo.getMaterialId();

    }

    //attachBaseContext生命周期
    public void attachBaseContext(Application application, Context baseContext) {
        // Switches mContext from the constructor's context to the Application so later requests
        // use it, then forwards the call to whichever SDK bridges exist.
        mContext = application;
        mApplication = application;
        OkhttpRequest.attachBaseContext(application);
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.attachBaseContext(application, baseContext);
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.attachBaseContext(application, baseContext);
        }
    }

    //init Application生命周期
    public void initApplication(Application application) {
        // Replaces the stored context with the Application and runs the Application-level init of
        // the SDK bridges.
        mContext = application;
        mApplication = application;
        Logger.i("initApplication");
        startInitApplication(application);

    }

    //初始化工作
    private void startInitApplication(Application application) {
        // The channel SDK gets initJLib before initApplication; a null bridge only logs.
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.initJLib(application);
            mPlatCidSdkImpl.initApplication(application);
        } else {
            Logger.i("mPlatCidSdkImpl is null");
        }

        if (mPlatFormSdkImpl != null) {
            // With formId 232 the platform SDK skips Application-level init here and is instead
            // initialised in startInit through init and onUserAgreedAgreement.
            if (formId != 232) {
                mPlatFormSdkImpl.initApplication(application);
            }
        } else {
            Logger.i("mPlatFormSdkImpl is null");
        }
    }

    //初始化msa，获取oaid
    private void initMsa(Application application, MsaListener listener) {
        // Registers the device-id library, then publishes a DevicesInfo with empty ids so requests
        // have a device object before the OAID arrives; the same object is updated and published
        // again once getOAID completes.
        try {
            DeviceIdentifier.register(application);
            final DevicesInfo dv = new DevicesInfo();
            dv.oaid = "";
            dv.vaid = "";
            dv.aaid = "";
            RequestBase.setDevicesInfo(dv);
            DeviceID.getOAID(application, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    dv.oaid = oaid;
                    RequestBase.setDevicesInfo(dv);
                    Logger.i("DeviceIdentifier getOAID time:", System.currentTimeMillis());
                    Logger.i("DeviceIdentifier getOAID: " + dv.oaid);
                    // The listener receives (oaid, null) on success or (null, message) on error;
                    // if register or getOAID throws synchronously, the exception is only printed
                    // and the listener is not called.
                    if (listener != null) {
                        listener.onComplete(oaid, null);
                    }
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    if (listener != null) {
                        listener.onComplete(null, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //闪屏页初始化
    public void initWelcomeActivity(Activity activity, IWelcome iWelcome) {
        // Records the splash activity as current and passes it and the IWelcome callback to the
        // channel SDK.
        mActivity = activity;
        Logger.i("FuseSdkImpl initWelcomeActivity");
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.initWelcomeActivity(activity, iWelcome);
        }
    }


    //刷新数据：查询当前用户的缓存订单并轮询
    public static void refreshData(Context context, String userId) {
        // Reads the user's cached orders off the main thread, then posts to the main looper and
        // starts one PollingUtils poll per order with the shared order callback; a failure while
        // starting polls is printed and stops the remaining ones.
        new Thread(() -> {
            ArrayList<CacheOrderInfo> cacheOrderInfos = OrderDbUtils.queryAllData(context, userId);
            // With no cached orders nothing is polled and only a log line is written.
            if (cacheOrderInfos.size() > 0) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (int i = 0; i < cacheOrderInfos.size(); i++) {
                                new PollingUtils().executePolling(context, cacheOrderInfos.get(i), instance.mCacheOrderCallback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } else {
                Logger.i("current user no order need query");
            }
        }).start();
    }

    //是否同意隐私协议
    private IUserAgreedAgreement userAgreedAgreementCallBack;

    /**
     * If getDomainConfig found the agreement already accepted before any callback was registered,
     * needSendOnUserAgreement is pending and is delivered here once, then cleared.
     */
    public void setUserAgreedAgreementCallBack(IUserAgreedAgreement userAgreedAgreementCallBack) {
        this.userAgreedAgreementCallBack = userAgreedAgreementCallBack;
        if (needSendOnUserAgreement && userAgreedAgreementCallBack != null) {
            userAgreedAgreementCallBack.onUserAgreedAgreement();
            needSendOnUserAgreement = false;
        }
    }

    /**
     * True after server init succeeds or the native initSuccess arrives, and false after a failed
     * server init.
     */
    boolean initFuseSdkState;
    private ImplCallback mImplCallback;
    /**
     * Set when agreement was already given but no callback existed yet; consumed by
     * setUserAgreedAgreementCallBack.
     */
    private boolean needSendOnUserAgreement;

    //聚合sdk初始化
    public void initFuseSdk(Activity activity, GameInitInfo info, IGameSdkCallback callback) {
        // Activity, callback and init info are stored before any check, so a repeated call still
        // replaces them.
        mActivity = activity;
        this.mCallback = callback;
        this.initInfo = info;
        // A repeat call after both init stages succeeded answers 0 at once and does nothing else.
        if (initFuseSdkState && initChannelState) {
            callback.initOnFinish(0, "sdk已经初始化完成,无需再次初始化");
            return;
        }
        // Creates the order database before anything can try to read or write cached orders.
        OrderDbUtils.createDb(activity);
        // A null channel bridge means the constructor stopped on an invalid cid, so init fails
        // with -1 and a toast.
        if (mPlatCidSdkImpl == null) {
            callback.initOnFinish(-1, "初始化失败，参数异常，请检查/assets/evtelix/evtelix_game.properties");
            Toast.toastInfo(activity, "初始化失败，参数异常请检查");
            return;
        }
        // Built with the platform bridge, which may be null, and the current activity; every order
        // poll uses this callback.
        mCacheOrderCallback = new CacheOrder(mPlatFormSdkImpl, mActivity);
        // The connectivity receiver is registered only once, on the init activity, and is
        // unregistered in onDestroy; it resumes or pauses the update download.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        //注册receiver
        if (networkChangeReceiver == null) {
            networkChangeReceiver = new NetworkChangeReceiver();
            mActivity.registerReceiver(networkChangeReceiver, intentFilter);
        }

        // Wraps the game's callback; this wrapper is what the channel and platform SDKs receive as
        // their init callback.
        mImplCallback = new ImplCallbackHandler(activity, this, callback);

        // Channel version and alias go into ParamMap before the first request so that every
        // request carries them.
        String channelVersion = mPlatCidSdkImpl.getChannelVersion();
        ParamMap.put("channel_version", channelVersion);
        String channelName = mPlatCidSdkImpl.getChannelName();
        ParamMap.put("channel_alias", channelName);
        Logger.i(channelName + "|" + channelVersion);
        // Old cached orders are pruned on a background thread; any error is printed and init
        // continues.
        new Thread(() -> {
            try {
                OrderDbUtils.deleteThreeDayData(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        // Everything after this point happens in the domain-config response.
        getDomainConfig(activity);
    }

    /**
     * Both URLs stay null until the domain config supplies them, and the show methods toast until
     * then.
     */
    private String serviceAgreementUrl;
    private String privacyNoticeUrl;


    private void getDomainConfig(Activity activity) {
        // The stored agreement state is read before the request, so an agreement given while the
        // request is in flight is not seen by this response.
        boolean isAgree = Utils.getPrivacyPermissionsState(mContext);
        //渠道配置信息，包括h5地址域名
        RequestFuse.initHost(mContext, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                // The notify site is set on every response, failed ones included, using ParamMap's
                // game_site or, when that is empty, ParamsUtils.getGameSite.
                mPlatCidSdkImpl.setChannelNotify(TextUtils.isEmpty(ParamMap.get("game_site")) ? ParamsUtils.getGameSite(activity) : ParamMap.get("game_site"));
                // Success needs code 0 and non-empty data; anything else ends init with -1.
                if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.data);

                        // Each permission entry is parsed with Gson and stored in PermissionUtils'
                        // shared map under its own key, so a later entry with the same key
                        // replaces an earlier one.
                        if (JsonUtils.hasJsonKey(jsonObject, "permission")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("permission");
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                PermissionBean permissionBean = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), PermissionBean.class);
                                if (permissionBean != null) {
                                    PermissionUtils.stringPermissionBeanHashMap.put(permissionBean.getKey(), permissionBean);
                                }
                            }
                        }

                        // optString with a null fallback keeps the URLs null when the keys are
                        // missing.
                        serviceAgreementUrl = jsonObject.optString("serviceAgreementUrl", null);
                        privacyNoticeUrl = jsonObject.optString("privacyNoticeUrl", null);
                        //请求各权限
                        if (initInfo == null) {
                            Logger.i("初始化信息为null");
                            return;
                        }
                        // With permission requests disabled, init starts at once and the agreement
                        // is reported without any dialog or OAID lookup.
                        if (!initInfo.isRequestPermissionEnable()) {
                            //直接进行初始化 (渠道先 init 拿到回调，再告知协议已同意)
                            startInit(activity);
                            onUserAgreedAgreement(activity);
                            return;
                        }
                        // The ZhangGun and T1 channels only start the channel init here;
                        // onInitSuccess later runs startInit for them.
                        if (channelId == PlatCIdMap.ZhangGun || channelId == PlatCIdMap.T1) {
                            if (mPlatCidSdkImpl != null) {
                                mPlatCidSdkImpl.init(activity, initInfo, mImplCallback);
                            }
                            return;
                        }

                        // Both agreement URL keys must be present; when either is missing, neither
                        // branch runs and this response starts no further init step.
                        if (JsonUtils.hasJsonKey(jsonObject, "serviceAgreementUrl") && JsonUtils.hasJsonKey(jsonObject, "privacyNoticeUrl")) {
                            // Agreement was already given, so the dialog is skipped.
                            if (isAgree) {
                                if (userAgreedAgreementCallBack == null) {
                                    // No callback is registered yet, so the agreement notice is
                                    // kept pending for setUserAgreedAgreementCallBack.
                                    needSendOnUserAgreement = true;
                                }
                                setPrivacyPermission(activity);
                            } else {
                                // On Android 13 (TIRAMISU) devices from one manufacturer the
                                // dialog is shown 2000 ms later; on all others the delay is 0.
                                boolean isPressDialogClose = android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.TIRAMISU && Build.MANUFACTURER.equals("samsung");
                                new Handler().postDelayed(() -> {
                                    // Confirming the dialog continues init and stores the
                                    // agreement so later launches take the isAgree branch.
                                    DialogHelper.showPrivacyPermissionsDialog(activity, serviceAgreementUrl, privacyNoticeUrl, dialog -> {
                                        setPrivacyPermission(activity);
                                        Utils.setPrivacyPermissionsState(activity);
                                        dialog.dismiss();
                                    });
                                }, isPressDialogClose ? 2000 : 0);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callInitFinish(mCallback, -1, "聚合SDK初始化失败");
                    }
                } else {
                    callInitFinish(mCallback, -1, "聚合SDK初始化失败");
                }
            }
        });
    }

    /**
     * Notifies the game's agreement callback first, then waits for the OAID lookup, successful or
     * not, before checking permissions and telling the SDKs, so startInit runs after the device id
     * attempt.
     */
    private void setPrivacyPermission(Activity activity) {
        if (userAgreedAgreementCallBack != null) {
            userAgreedAgreementCallBack.onUserAgreedAgreement();
        }
        initMsa(mApplication, (oaid, errorMsg) -> {
            checkPermission();
            onUserAgreedAgreement(activity);
        });
    }

    /**
     * When Utils.isEmulator returns true, the read-phone permission is requested first, and either
     * outcome starts init; otherwise init starts directly.
     */
    private void checkPermission() {
        if (Utils.isEmulator(mContext)) {
            PermissionUtils.readPhonePermission(mActivity, new FusePermissionCallBack() {
                @Override
                public void onOk() {
                    startInit(mActivity);
                }

                @Override
                public void onDeny() {
                    startInit(mActivity);
                }
            });
        } else {
            startInit(mActivity);
        }
    }

    /**
     * Opens the configured URL in EvtelixWebActivity; a null or empty URL, for example before
     * domain config arrives, only shows a toast.
     */
    public void showServiceAgreementUrl(Context context) {
        if (TextUtils.isEmpty(serviceAgreementUrl)) {
            Toast.toastInfo(context, "隐私协议为空，请通知后台配置");
            return;
        }
        EvtelixWebActivity.start(context, serviceAgreementUrl, true, false);
    }

    /**
     * Same behaviour as showServiceAgreementUrl, for the privacy notice URL.
     */
    public void showPrivacyNoticeUrl(Context context) {
        if (TextUtils.isEmpty(privacyNoticeUrl)) {
            Toast.toastInfo(context, "隐私协议为空，请通知后台配置");
            return;
        }
        EvtelixWebActivity.start(context, privacyNoticeUrl, true, false);
    }

    /**
     * May run more than once; the channel init is skipped once initChannelState is true, and
     * sdkInitRequest guards itself with hasInit.
     */
    private void startInit(Activity activity) {
        Logger.i("startInitTime:", System.currentTimeMillis());
        if (mPlatCidSdkImpl != null && !initChannelState) {
            mPlatCidSdkImpl.init(activity, initInfo, mImplCallback);
        }
        //SDK初始化请求
        sdkInitRequest(activity);

        // The platform SDK with formId 232, which startInitApplication skipped, is initialised
        // here and told about the agreement right away.
        if (mPlatFormSdkImpl != null && formId == 232) {
            mPlatFormSdkImpl.init(activity, initInfo, mImplCallback);
            mPlatFormSdkImpl.onUserAgreedAgreement(activity);
        }
        // The ad SDK gets its Application and Activity init each time startInit runs.
        if (mPlatFormAdImpl != null) {
            mPlatFormAdImpl.initApplication(mApplication);
            mPlatFormAdImpl.init(activity);
        }

    }

    //显示权限相关dialog
    private void showPermissionDialog(Activity activity, String showInfo) {
        // Shows a confirm dialog on mActivity whose button opens the system settings through
        // PermissionManager.
        DialogHelper.showConfirmTips(mActivity, showInfo, dialog -> {
            PermissionManager.getInstance().goSetting(activity);
            dialog.dismiss();
        });

    }

    private static final int CODE_EXIT = 911;

    /**
     * SDK初始化
     */
    private boolean hasInit;//记录是否已经初始化

    private void sdkInitRequest(Activity activity) {
        // The channel's extra data is fetched before the hasInit check and sent along as the
        // payload of initSdk.
        JSONObject jsonObject = (JSONObject) mPlatCidSdkImpl.extendFunctionExecute(mActivity, "getDataJson", null);
        if (hasInit) {
            Logger.i("sdk已经初始化完成！请勿重复初始化");
            return;
        }
        // Cloud mode makes no server init request; its init config arrives through the native
        // initSuccess event.
        if (mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            Logger.d("开始聚合SDK初始化");
            // Two steps in order: the platform device id must be registered successfully before
            // initSdk is called; a failure in the first step reports -1 at once.
            RequestFuse.setPlatDeviceId(mContext, new IRequestCallback() {
                @Override
                public void onResponse(ResultInfo result) {
                    if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                        RequestFuse.initSdk(mContext, jsonObject, new IRequestCallback() {
                            @Override
                            public void onResponse(ResultInfo result) {
                                // Success needs code 0 and non-empty data.
                                if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                                    hasInit = true;
                                    Logger.i("SDK初始化" + result.data);
                                    // The response is parsed into mInitBean, any update entry is
                                    // derived, and the raw data is forwarded to the cloud side,
                                    // which is a no-op in cloud mode.
                                    mInitBean = InitBean.toInitBean(result.data);
                                    mAppUpdate = initResponse2AppUpdate(mInitBean);
                                    sendMsgToCloud(CloudMsgType.INIT.getType(), result.data);
                                    //聚合SDK初始化成功
                                    initFuseSdkState = true;
                                    //判断聚合SDK是否需要强更
                                    if (isShowUpdate()) {
                                        // An update is required, so isHasQiangGeng stays true and
                                        // init completion waits for the update flow to end.
                                        Logger.e("执行检查强更配置...需要强更");
                                        executeUpdate(activity);
                                    } else {
                                        isHasQiangGeng = false;
                                        callInitFinish(mCallback, 0, "聚合SDK初始化成功");
                                    }
                                } else {
                                    // A failed init clears the state, and the -1 result is passed
                                    // straight through callInitFinish.
                                    initFuseSdkState = false;
                                    callInitFinish(mCallback, -1, "聚合SDK初始化失败");
                                }
                            }
                        });
                    } else {
                        callInitFinish(mCallback, -1, "设置平台设备id2失败");
                    }
                }
            });
        }
    }

    private static final int CODE_INIT_FUSE_SDK = 200;
    /**
     * Message codes for mHandler, sent from the download listener's callbacks.
     */
    private static final int CODE_DOWN_SUCCESS = 100;
    private static final int CODE_DOWN_UPDATE_UI = 101;
    private static final int CODE_DOWN_FAIL = 102;
    /**
     * Created without an explicit looper, so it binds to the looper of the thread that builds this
     * object; it moves download progress, completion and failure onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_DOWN_SUCCESS:
                    if (mDownSeekBar != null) {
                        Logger.d("下载完成");
                        // Completion switches the bar to view state 3, the same state used when a
                        // downloaded apk already exists.
                        mDownSeekBar.showInstall(null);
                        mDownSeekBar.changeViews(3);
                    }
                    break;
                case CODE_DOWN_UPDATE_UI:
                    if (mDownSeekBar != null) {
                        mDownSeekBar.setSpeed((long) msg.obj);
                    }
                    break;
                case CODE_DOWN_FAIL:
                    // The failure toast appears only if the download had actually been started.
                    if (isDownJobStart) {
                        Toast.toastInfo(mActivity, "下载失败，请检查存储权限是否为允许");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Init数据解析
     *
     * @param initBean
     * @return
     */
    private AppUpdate initResponse2AppUpdate(InitBean initBean) {
        // Returns null when the response has no update entry or an empty update_id; otherwise
        // copies the entry into an AppUpdate.
        AppUpdate bean = null;
        if (initBean.union.init_update == null || TextUtils.isEmpty(initBean.union.init_update.update_id)) {
            bean = null;
        } else {
            bean = new AppUpdate();
            // update_id must be numeric; Integer.parseInt throws on any other text.
            bean.update_id = Integer.parseInt(initBean.union.init_update.update_id);
            bean.title = initBean.union.init_update.title;
            bean.content = initBean.union.init_update.content;
            bean.is_update = initBean.union.init_update.is_update;
            bean.model = initBean.union.init_update.model;
            bean.url = initBean.union.init_update.url;
            // The parsed update is also stored through Utils.setAppUpdateInfo.
            Utils.setAppUpdateInfo(mActivity, bean);
        }
        // Sets mAppUpdate as well as returning it, so a null result also clears a previously
        // stored update.
        mAppUpdate = bean;
        return mAppUpdate;
    }

    /**
     * 执行强更操作
     */

    private void executeUpdate(Activity activity) {
        // Needs 300 MiB, which is 314,572,800 bytes and fits in an int, free in the "apks" area
        // before offering the download.
        long freeSpace = SDCardUtils.getFreeSpace(mActivity, "apks");
        long suggestSpace = 300 * 1024 * 1024;
        boolean canUse = freeSpace >= suggestSpace;
        // With less free space, a storage dialog is shown whose button runs cannotDownload.
        if (!canUse) {
            // 剩余存储空间不足（小于300M）
            phoneStorageDialog = DialogHelper.newPhoneStorageDialog(mActivity, cannotDownload);
            phoneStorageDialog.show();
        } else {
            // With enough space, storage permission is requested; a grant opens the download
            // dialog and a denial takes the same path as too little space.
            PermissionUtils.readWriteAndReadPermission(activity, new FusePermissionCallBack() {
                @Override
                public void onOk() {
                    //有存储权限
                    showDownApkDialog();
                }

                @Override
                public void onDeny() {
                    cannotDownload.onClick(null);
                }
            });
        }
    }

    /** 无法下载更新(空间不足或无存储权限)：强更退出游戏，非强更结束初始化 */
    private final View.OnClickListener cannotDownload = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The update flag is cleared first so a deferred login can proceed, unless the process
            // exits on the next lines.
            isHasQiangGeng = false;
            if (phoneStorageDialog != null && phoneStorageDialog.isShowing()) {
                phoneStorageDialog.dismiss();
            }
            // Model 1 is a forced update, so the game finishes and exits; any other model treats
            // init as successful.
            if (mAppUpdate.model == 1) {
                mActivity.finish();
                System.exit(0); //退出
            } else {
                callInitFinish(mCallback, 0, "聚合SDK初始化成功");
            }
        }
    };

    private void showDownApkDialog() {
        // Only the PlatCIdMap.Evtelix channel uses the built-in downloader; every other channel
        // receives the update data through its own checkUpdate.
        if (channelId == PlatCIdMap.Evtelix) {
            checkUpdate();
        } else {
            mPlatCidSdkImpl.checkUpdate(mAppUpdate, mActivity);
        }
    }

    /**
     * 版本更新
     */
    private void checkUpdate() {
        // Runs only for an update with is_update 1.
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {
            //这里直接使用原始的apk名称，容易在“下载目录”中遇到重复的名字
            String apkUrl = mAppUpdate.url;
            // Strips every ".apk" from the last path segment and appends "_.apk"; for example
            // ".../game_v2.apk" becomes "game_v2_.apk", and a URL without "/" uses the whole URL
            // as the name.
            String apkName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1).replace(".apk", "") + "_.apk";
            //根据需要指定目录
            File apkDir = new File(SDCardUtils.getPrivatePath(mContext, "apks"));
            // The directory is created when it is missing or when the path exists as a file.
            if (!apkDir.exists() || apkDir.isFile()) {
                apkDir.mkdirs();
            }
            //apk文件的存储路径
            File apkFile = new File(apkDir, apkName);

            Logger.d("apk update url : " + mAppUpdate.url);
            Logger.d("apk down file : " + apkFile.getAbsolutePath());

            // The job is only built here; it is started by the bar's download button or by the
            // network receiver.
            mDownloadJob = new DownloadJob(mActivity, mAppUpdate.url, apkFile, 1);
            mDownloadJob.setType(1);
            mDownloadJob.setName("游戏更新");
            //注册下载监听
            mDownloadJob.setDownloadJobListener(new DownloadJobListener() {
                @Override
                public void onDownloading(DownloadJob job, long speed) {

                    // Speed is sent through mHandler, while progress is written to the bar
                    // directly from this callback.
                    Message msg = new Message();
                    msg.what = CODE_DOWN_UPDATE_UI;
                    msg.obj = speed;
                    mHandler.sendMessage(msg);
                    mDownSeekBar.setProgress(job.getProgress());
                    if (job.getProgress() == 100) {
                        Logger.d("down downloading 100% progress");
                    }
                }

                @Override
                public void onDownloadStateChanged(DownloadJob job, int state) {
                    Logger.d("apk onDownloadStateChanged state=" + state);
                    // Only the finished and failed states are acted on, each as a handler message
                    // with no delay.
                    if (state == DownloadJob.STATE_FINISHED) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_SUCCESS, 0);
                        }
                    } else if (state == DownloadJob.STATE_FAILED) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(CODE_DOWN_FAIL, 0);
                        }
                    }
                }
            });
            //安装apk
            if (SDCardUtils.isApkFileExists(apkFile)) {
                // An apk already present at the target path skips the download and goes straight
                // to the install view at 100%; otherwise the bar opens in view state 1 with the
                // file set.
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setProgress(100);
                mDownSeekBar.changeViews(3);
                mDownSeekBar.showInstall(apkFile);
                mDownSeekBar.show();
            } else {
                mDownSeekBar = newDownSeekBar(mAppUpdate);
                mDownSeekBar.setApkFile(apkFile);
                mDownSeekBar.changeViews(1);
                mDownSeekBar.show();
            }
        }
    }


    /**
     * 是否进行强更
     *
     * @return
     */

    private boolean isShowUpdate() {
        // True only for an update with is_update 1.
        if (mAppUpdate != null && mAppUpdate.is_update == 1) {
            if (!TextUtils.isEmpty(mAppUpdate.content)) {
                // Turns paragraph tags into font tags for the dialog text; for example "<p>Hi</p>"
                // becomes "<font>Hi</font><br>", and running it again changes nothing because no
                // "<p" remains.
                mAppUpdate.content = mAppUpdate.content.replace("<p", "<font");
                mAppUpdate.content = mAppUpdate.content.replace("</p>", "</font><br>");
            }
            //强更标识 mAppUpdate.model，2表示更新可以跳过
            if (mAppUpdate.model == 2) {
                // Model 2 can be skipped, so the answer comes from Utils.getUpdateDialogShowTime;
                // every other model always shows the update.
                return Utils.getUpdateDialogShowTime(mActivity);
            }
            return true;
        }
        return false;
    }

    /**
     * 添加下载
     */

    private DownSeekBar newDownSeekBar(AppUpdate data) {
        // The bar gets a web fallback URL, title, content and model, plus a download button
        // listener and a close listener.
        DownSeekBar downSeekBar = new DownSeekBar(mActivity);
        downSeekBar.setGoToWeb(data.url);
        downSeekBar.setTitleAndContent(data.title, data.content, data.model);
        downSeekBar.setClick(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     // Pressing download while a download is running does nothing;
                                     // otherwise the bar switches to view state 2 and the job
                                     // starts.
                                     if (isDownJobStart) {
                                         Logger.d("已经在下载中");
                                         return;
                                     }
                                     mDownSeekBar.changeViews(2);
                                     mDownloadJob.start();
                                     isDownJobStart = true;
                                 }
                             }

                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing ends the update flow: a forced update (model 1) exits the
                        // process, and any other update reports init success.
                        mDownSeekBar.dismiss();
                        //强更结束
                        isHasQiangGeng = false;
                        if (data.model == 1) {//强制更新
                            mActivity.finish();
                            System.exit(0); //退出
                        } else {
                            // 跳过的更新不再随网络恢复而下载
                            mDownloadJob = null;
                            // Dropping the job stops the network receiver from restarting a
                            // skipped update, and the success callback is posted to the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callInitFinish(mCallback, 0, "聚合SDK初始化成功");
                                }
                            });
                        }
                    }
                });
        return downSeekBar;
    }

    /**
     * SDK初始化完成回调
     *
     * @param code
     * @param msg
     */
    public void callInitFinish(IGameSdkCallback callback, int code, String msg) {
        // In cloud mode, once the channel is initialised but the server state is not, every
        // result, failures included, is dropped here.
        if (initChannelState && !initFuseSdkState && isCloud()) {
            return;
        }
        Logger.d("callInitFinish , initChannelState : " + initChannelState + " , initFuseSdkState : " + initFuseSdkState);
        // A non-zero code goes straight to the game; a code 0 call made before both flags are true
        // reports nothing, so success is delivered only by a call made after both are set.
        if (code != 0) {
            callback.initOnFinish(code, msg);
        } else if (initChannelState && initFuseSdkState) {
            // Success also requires a channel bridge and a current activity, and it is posted to
            // the UI thread with a fixed message.
            if (mPlatCidSdkImpl != null && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.initOnFinish(0, "初始化成功");
                    }
                });
            }
        }
    }

    //登录接口
    public void login(Activity activity) {
        // Checks run in order: channel bridge, channel init, server init, a running wait, a queued
        // call; each failure only logs.
        mActivity = activity;
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        if(!initChannelState){
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        //检查是否初始化已经完成并且强更结束
        if (!initFuseSdkState) {
            Logger.e("登录失败，聚合SDK未初始化或初始化失败");
            return;
        }
        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }
        if (isExistLoginHandle) {
            Logger.e("登录接口已经存在队列中操作，请等待...");
            return;
        }
        // Marks this call as handled before the update check so a second call returns early.
        isExistLoginHandle = true;

        // While an update is pending the game is told -1 at once, and one background thread polls
        // every 2000 ms until the flag clears.
        if (isHasQiangGeng) {
            mCallback.loginOnFinish(-1, "初始化接口还在进行中或强更dialog还未关闭，延迟登录");

            if (!isSleepLogin) {
                isSleepLogin = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            if (!isHasQiangGeng) {
                                //可以进行登录了
                                break;
                            }
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        // Both flags are reset before login is called again on the UI thread, so
                        // the repeated call passes the guards.
                        isSleepLogin = false;
                        isExistLoginHandle = false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                login(activity);
                            }
                        });

                    }
                }).start();
            }
            return;
        }
        // Normal path: the queue flag is cleared before the real login.
        isExistLoginHandle = false;

        //sdk未初始化成功
        if (mInitBean == null) {
            return;
        }
        // The evtelix section of the init response is given to the channel SDK before its login
        // starts.
        if (mInitBean.evtelix != null) {
            mPlatCidSdkImpl.sysInitInfo(mInitBean.evtelix.toString());
        }
        Logger.i("EvtelixSdkImpl login..");
        mPlatCidSdkImpl.login(activity);
    }

    /**
     * Only acts in cloud mode; otherwise it does nothing.
     */
    public void sendMsgToLocal(int type, String msg) {
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            mPlatCidSdkImpl.sendMsgToLocal(type, msg);
        }
    }

    /**
     * Only acts outside cloud mode; otherwise it does nothing.
     */
    public void sendMsgToCloud(int type, String msg) {
        if (mPlatCidSdkImpl != null && !mPlatCidSdkImpl.isCloud()) {
            mPlatCidSdkImpl.sendMsgToCloud(type, msg);
        }
    }

    /**
     * 退出到登录页
     */
    private void reLoginByMsg(Activity activity) {
        // Marks the relogin as message-driven so reLogin does not send the request back to the
        // other side.
        reLoginType = 1;
        reLogin(activity);
    }

    /**
     * 退出账号
     *
     * @param
     */

    public void reLogin(Activity activity) {
        mActivity = activity;
        // A relogin from the game itself (type 0) is mirrored to the other side, to the cloud when
        // running locally and to the local side when running in the cloud.
        if (reLoginType == 0 && mPlatCidSdkImpl != null) {
            if (!mPlatCidSdkImpl.isCloud()) {
                mPlatCidSdkImpl.sendMsgToCloud(CloudMsgType.RE_LOGIN.getType(), "");
            } else {
                mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.RE_LOGIN.getType(), "");
            }
            //指用户手动输点击的按钮退出账号
        }
        // Reset before the guards, so the message flag never carries over to the next call even
        // when this one stops early.
        reLoginType = 0;//执行玩这个操作就吧这个状态重置掉
        if (mPlatCidSdkImpl == null) {
            Logger.e("登录失败，平台SDK未初始化或初始化失败");
            return;
        }
        if (isSleepLogin) {
            Logger.e("登录接口已经正在执行中，请等待...");
            return;
        }

        //sdk未初始化成功
        if (mInitBean == null) {
            return;
        }

        if (isHasQiangGeng) {
            Logger.e("强更在进行中...");
            return;
        }
        // Stops the heartbeat before any login data is cleared.
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
        //重置FuseBackLoginInfo和InitBean对象信息数据
        BackLoginInfo.getInstance().reset();//登录信息
        // Login info and request parameters go back to package defaults before the channel
        // relogin.
        ParamMap.resetPackInfo(channelId, formId, aid);
        Session localLastSession = SessionUtils.getInstance().getLocalLastSession(activity);

        // The last saved session is kept but its token is emptied and saved again, so it cannot
        // log in automatically.
        if (localLastSession != null) {
            localLastSession.setToken("");
            SessionUtils.getInstance().saveSession(activity, localLastSession);
        }

        // After the channel relogin, channel login info and the core SDK's static session are
        // reset as well.
        stopRoleOnlineWorker();//停止角色上线倒计时
        mPlatCidSdkImpl.reLogin(activity);
        FuseBackLoginInfo.getInstance().reset();//渠道信息
        if (EvtelixSdkImpl.session != null) {
            EvtelixSdkImpl.session.reset();
        }

    }

    //注册回流
    public void registerReport(Activity activity) {
        // Requires the platform SDK unless this is the SWHT channel running in cloud mode.
        if (mPlatFormSdkImpl == null && !(channelId == PlatCIdMap.SWHT && isCloud())) {
            Logger.e("投放SDK未初始化或初始化失败");
            return;
        }
        // In SWHT cloud mode the report is sent to the local side; in every other case the
        // platform SDK reports with an empty extra.
        if(channelId == PlatCIdMap.SWHT && mPlatCidSdkImpl.isCloud()){
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.REGISTER_REPORT.getType(),"");
        }else {
            mPlatFormSdkImpl.registerReport(activity, "");
        }
    }

    //充值dialog，参数检测等
    public void charge(Activity activity, GameChargeInfo payInfo) {
        // Checks run in order: channel bridge, network, cloud forwarding, logged-in user; each
        // failure stops the charge.
        if (mPlatCidSdkImpl == null) {
            Logger.e("支付失败，平台SDK未初始化或初始化失败");
            return;
        }
        if (!DeviceInfoUtils.isNetworkConnected(activity)) {
            Toast.toastInfo(activity, "请检查您的网络配置，稍后重试！");
            return;
        }

        // In cloud mode the whole order is serialised with Gson and handed to cloudPay, with no
        // local checks.
        if (mPlatCidSdkImpl.isCloud()) {
            //发送指令到云端
            Logger.i("cloud send pay msg to local");
            mPlatCidSdkImpl.cloudPay(new Gson().toJson(payInfo));
            return;
        }

        //校验是否有用户id
        String userId = FuseBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            Toast.toastInfo(activity, "用户信息过期，请重新登录");
            return;
        }
        payInfo.setUserId(userId);

        // A real-name check is needed when the pay switch is 1, the user has no real name (0) and
        // the cid in ParamMap passes isEvtelixChannel.
        int realNameStatus = mInitBean.union.init_real_name_switch.pay;
        int hasRealName = FuseBackLoginInfo.getInstance().hasRealName;
        Logger.i("realNameStatus : " + realNameStatus);
        Logger.i("hasRealName : " + hasRealName);
        boolean isEvtelixChannel = PlatCIdMap.isEvtelixChannel(Integer.parseInt(ParamMap.get("cid")));
        // For example pay switch 1 and hasRealName 0 on such a channel opens the real-name dialog
        // first; with hasRealName 1 the charge goes straight on.
        if (mInitBean.union.init_real_name_switch.pay == 1 && hasRealName == 0 && isEvtelixChannel) {
            Logger.i("evtelix doCharge");
            showRealNameDialogBeforeCharge(activity, payInfo);
        } else {
            Logger.i("channel doCharge");
            doCharge(activity, payInfo);
        }
    }

    //实名认证
    private void showRealNameDialogBeforeCharge(Activity activity, GameChargeInfo payInfo) {
        // Switch model 0 hides the close button, so the dialog cannot be dismissed without
        // verifying.
        RealNameDialog realNameDialog = RealNameDialogManager.getRealNameDialog(activity, 0, FuseBackLoginInfo.getInstance().userId);
        if (mInitBean.union.init_real_name_switch.model == 0) {
            realNameDialog.hideClose();
        } else {
            realNameDialog.showClose();
        }
        // Closing only dismisses the dialog; the charge is dropped.
        realNameDialog.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (realNameDialog.isShowing()) {
                    realNameDialog.dismiss();
                }
            }
        });
        // Only a result of 0 marks the user as real-named for the session and continues to
        // doCharge.
        realNameDialog.setRealNameDialogCallback(new RealNameDialog.RealNameDialogCallback() {
            @Override
            public void onDismiss(int realNameState, String message) {
                if (realNameState == 0) {
                    FuseBackLoginInfo.getInstance().hasRealName = 1;
                    doCharge(activity, payInfo);
                }
            }
        });
        if (!realNameDialog.isShowing()) {
            realNameDialog.show();
        }
    }

    //充值
    private void doCharge(Activity activity, GameChargeInfo info) {
        // Invalid parameters stop the charge with only a log line.
        if (!checkPayParams(activity, info)) {
            return;
        }
        Logger.i("checkPayParams ok");
        // An empty product description is filled with the product name.
        if (TextUtils.isEmpty(info.getProductDesc())) {
            info.setProductDesc(info.getProductName());
        }
        boolean isEvtelixChannel = PlatCIdMap.isEvtelixChannel(Integer.parseInt(ParamMap.get("cid")));
        if (isEvtelixChannel) {
            Logger.i("show payLoadingDialog");
            // Any loading dialog still open from an earlier charge is closed and replaced.
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                payLoadingDialog.dismiss();
                payLoadingDialog = null;
            }
            payLoadingDialog = DialogHelper.showCircleProgressLoadingDialog(activity, "正在生成订单信息，请稍后...");
        }
        //重置缓存订单信息实体类
        mPlatCidSdkImpl.setPrePayOrderInfo(info);
        // The callback dismisses the loading dialog, stores the order and starts polling when the
        // order request returns.
        CacheQueryRequestCallback callback = new CacheQueryRequestCallback(info);
        // Channel 100 gets its order id from the channel SDK; every other channel creates the
        // order on the server with the package aid.
        if (channelId == 100) {
            mPlatCidSdkImpl.getOrderId(activity, info, callback);
        } else {
            Logger.i("createOrder ");
            RequestFuse.createOrder(activity, info, ParamMap.get("aid"), callback);
        }

        // The loading dialog is shown after the order request has been issued; other channels get
        // a toast instead.
        if (isEvtelixChannel) {
            payLoadingDialog.show();
        } else {
            Toast.toastInfo(activity, "正在生成订单信息，请稍后...");
        }

    }

    //检查参数正确性
    private boolean checkPayParams(Activity activity, GameChargeInfo info) {
        // Amount and rate reject only negative values, so 0 passes; each text field must be
        // non-empty, and the first failure returns false.
        if (info.getAmount() < 0) {
            Logger.e("金额不能小于0");
            return false;
        }
        if (info.getRate() < 0) {
            Logger.e("比例不能小于0");
            return false;
        }
        if (TextUtils.isEmpty(info.getServerId())) {
            Logger.e("服务器ID不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getServerName())) {
            Logger.e("服务器名不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getRoleId())) {
            Logger.e("角色ID不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getRoleName())) {
            Logger.e("角色名不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getRoleLevel())) {
            Logger.e("角色等级不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getRoleVipLevel())) {
            Logger.e("角色VIP等级不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getProductId())) {
            Logger.e("商品ID不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getProductName())) {
            Logger.e("商品名称不合法");
            return false;
        }
        if (TextUtils.isEmpty(info.getCpSign())) {
            Logger.e("订单信息签名不合法");
            return false;
        }
        return true;
    }

    /**
     * 上报角色信息
     *
     * @param activity
     * @param roleInfo
     */
    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
        // In cloud mode the role is serialised and sent to the local side, and nothing is reported
        // from here.
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            //发送指令到云端
            Logger.i("cloud send roleCreate msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_CREATE.getType(), new Gson().toJson(roleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            // Report type 0 marks creation; the channel call still runs when submitRoleData
            // rejects the data, because that method only returns from itself.
            roleInfo.setReportType(0);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleCreate(activity, roleInfo);
        }

    }

    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            //发送指令到云端
            Logger.i("cloud send roleLogin msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_LOGIN.getType(), new Gson().toJson(roleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            // Report type 1 marks a role login.
            roleInfo.setReportType(1);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleLogin(activity, roleInfo);
        }
    }

    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            //发送指令到云端
            Logger.i("cloud send roleUpgrade msg to local");
            mPlatCidSdkImpl.sendMsgToLocal(CloudMsgType.ROLE_UPDATE.getType(), new Gson().toJson(roleInfo));
            return;
        }
        if (mPlatCidSdkImpl != null) {
            // Report type 2 marks a level-up.
            roleInfo.setReportType(2);
            submitRoleData(activity, roleInfo);
            mPlatCidSdkImpl.roleUpgrade(activity, roleInfo);
        }
    }

    /**
     * 提交角色信息
     *
     * @param activity
     * @param roleInfo
     */
    public void submitRoleData(Activity activity, GameRoleInfo roleInfo) {
        // The user id is always replaced with the logged-in one, so a caller-supplied id is
        // ignored.
        roleInfo.setUserId(getCurrentUserId());
        if (TextUtils.isEmpty(roleInfo.getUserId())) {
            Toast.toastInfo(activity, "尚未登录，请登录后再提交用户信息");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getServerId())) {
            Toast.toastInfo(activity, "区服id不能为空");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getServerName())) {
            Toast.toastInfo(activity, "区服名不能为空");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getRoleId())) {
            Toast.toastInfo(activity, "角色id不能为空");
            return;
        }
        if (TextUtils.isEmpty(roleInfo.getRoleName())) {
            Toast.toastInfo(activity, "角色名不能为空");
            return;
        }

        // Missing balance, VIP level, role level and power default to "0" rather than failing.
        if (TextUtils.isEmpty(roleInfo.getBalance())) {
            roleInfo.setBalance("0");
        }
        if (TextUtils.isEmpty(roleInfo.getVipLevel())) {
            roleInfo.setVipLevel("0");
        }
        if (TextUtils.isEmpty(roleInfo.getRoleLevel())) {
            roleInfo.setRoleLevel("0");
        }
        if (TextUtils.isEmpty(roleInfo.getRolePower())) {
            roleInfo.setRolePower("0");
        }
        RequestFuse.submitRoleData(activity, roleInfo);
    }

    public void submitBehaviorStatsEvent(Context context, GameUserBehaviorStatsEvent gameInfo) {
        // Only null values are rejected; empty strings pass through.
        gameInfo.setUserId(getCurrentUserId());
        if (gameInfo.getReportEvent() == null) {
            Toast.toastInfo(context, "埋点类型不能为空");
            return;
        }
        if (gameInfo.getRoleId() == null) {
            Toast.toastInfo(context, "角色id不能为空");
            return;
        }
        RequestFuse.submitUserBehaviorStatsEvent(context, gameInfo);
    }

    public void submitRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        // Report type 3 is sent without validation and without filling in the user id.
        roleInfo.setReportType(3);
        RequestFuse.submitRoleData(activity, roleInfo);
    }

    /**
     * 角色在线统计
     */
    public void startRoleOnlineWorker() {
        // Cloud mode sends no heartbeat.
        if (mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud()) {
            Logger.i("cloud no hearbeat");
            return;
        }
        // The worker is reused, and any earlier schedule is cancelled so only one heartbeat runs.
        if (mScheduledWorker == null) {
            mScheduledWorker = new ScheduledWorker(1);
        } else {
            mScheduledWorker.cancel();
        }
        // Fires at once and then every 60 seconds, reporting 60 with the current user id.
        mScheduledWorker.invokeAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Logger.i("**** 用户角色在线统计开始执行 ****");
                RequestFuse.reportUserHeartBeat(mActivity, 60, FuseBackLoginInfo.getInstance().userId, new ReportHeartBeatResult());
            }
        }, 0L, 60L, TimeUnit.SECONDS);
    }

    public void reportUserHeartBeat() {
        // A one-off report with value 0; a successful response always shows the remaining-time
        // dialog.
        RequestFuse.reportUserHeartBeat(mActivity, 0, FuseBackLoginInfo.getInstance().userId, new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo result) {
                if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                    try {
                        JSONObject rsp = new JSONObject(result.data);

                        if (JsonUtils.hasJsonKey(rsp, "tips")) {//提示信息
                            FuseBackLoginInfo.getInstance().antiTips = rsp.getString("tips");
                        }
                        // If the response has no remain_minute, the value from the last heartbeat
                        // is reused.
                        if (JsonUtils.hasJsonKey(rsp, "remain_minute")) {//剩余时间(分钟)
                            remainMinute = rsp.getInt("remain_minute");
                        }

                        //提示语
                        String title = "剩余时间：<font color='#FF0000'>" + remainMinute / 60 + "小时" + remainMinute % 60 + "分钟</font>";
                        // For example remainMinute 125 reads 2小时5分钟; closing the dialog when
                        // remainMinute is 0 finishes the activity and exits.
                        residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, title, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (residueTipsDialog != null) {
                                    residueTipsDialog.dismiss();
                                    residueTipsDialog = null;
                                }
                                if (remainMinute == 0) {
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0); //退出
                                }
                            }
                        });
                        residueTipsDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上报角色心跳回调
     */
    class ReportHeartBeatResult implements IRequestCallback {
        /**
         * Handles each periodic heartbeat; a missing is_resume counts as 1, meaning play
         * continues.
         */
        @Override
        public void onResponse(ResultInfo result) {
            try {
                if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                    JSONObject rsp = new JSONObject(result.data);
                    int isResume = 1;
                    if (JsonUtils.hasJsonKey(rsp, "is_resume")) {//允许游戏
                        isResume = rsp.getInt("is_resume");
                    }
                    if (JsonUtils.hasJsonKey(rsp, "tips")) {//提示信息
                        FuseBackLoginInfo.getInstance().antiTips = rsp.getString("tips");
                    }
                    if (JsonUtils.hasJsonKey(rsp, "remain_minute")) {//剩余时间(分钟)
                        remainMinute = rsp.getInt("remain_minute");
                    }
                    //提示语
                    String title = "剩余时间：<font color='#FF0000'>" + remainMinute / 60 + "小时" + remainMinute % 60 + "分钟</font>";
                    // Play is refused: users without a real name get the real-name dialog, whose
                    // close button exits the game; real-named users get a tips dialog that exits
                    // when confirmed.
                    if (isResume == 0) {//禁止游戏账号

                        if (FuseBackLoginInfo.getInstance().hasRealName == 0) {
                            // The one-element array lets the lambdas clear the dialog reference
                            // after dismissing it.
                            RealNameDialog[] realNameDialog = {RealNameDialogManager.getRealNameDialog(mActivity, 1, FuseBackLoginInfo.getInstance().userId)};
                            realNameDialog[0].setTipsTop(FuseBackLoginInfo.getInstance().antiTips);
                            realNameDialog[0].setCloseClickListener(v -> {
                                if (realNameDialog[0] != null) {
                                    realNameDialog[0].dismiss();
                                    realNameDialog[0] = null;
                                }
                                if (mActivity != null && !mActivity.isFinishing()) {
                                    mActivity.finish();
                                }
                                System.exit(0); //退出
                            });
                            // A result of type 1 with a message shows that message in a tips
                            // dialog that exits the game when confirmed.
                            realNameDialog[0].setRealNameDialogCallback((type, message) -> {
                                if (type == 1 && !TextUtils.isEmpty(message)) {
                                    realNameTipsDialog = DialogHelper.newRealNameTipsDialog(mActivity, message, v -> {
                                        if (realNameTipsDialog != null) {
                                            realNameTipsDialog.dismiss();
                                            realNameTipsDialog = null;
                                        }
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            mActivity.finish();
                                        }
                                        System.exit(0); //退出
                                    });
                                    realNameTipsDialog.show();
                                }
                            });
                            if (!realNameDialog[0].isShowing()) {
                                realNameDialog[0].show();
                            }
                        } else {
                            realNameTipsDialog = DialogHelper.newRealNameTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (realNameTipsDialog != null) {
                                        realNameTipsDialog.dismiss();
                                        realNameTipsDialog = null;
                                    }
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        mActivity.finish();
                                    }
                                    System.exit(0); //退出
                                }
                            });
                            realNameTipsDialog.show();
                        }

                    } else if (isResume == 2) {
                        //心跳失败,提示重新登录
                        reLoginDialog = DialogHelper.newReLoginDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, v -> {
                            // Chosen when is_resume is 2: the dialog button runs reLogin on the
                            // current activity before closing.
                            reLogin(mActivity);
                            reLoginDialog.dismiss();
                        });
                        if (!reLoginDialog.isShowing()) {
                            reLoginDialog.show();
                        }
                    }
                    //未实名认证-正常逻辑处理(游客状态)
                    if (isResume == 1) {
                        // With play allowed, users without a real name, or with antiStatus 1, see
                        // a warning only on responses where remainMinute is exactly 9 or 4.
                        if (FuseBackLoginInfo.getInstance().hasRealName == 0 || (FuseBackLoginInfo.getInstance().antiStatus == 1)) {
                            //未实名认证 - 剩余时间为 10分钟用户、5分钟
                            if (remainMinute == 9 || remainMinute == 4) {
                                // This dialog exits the game on close only if remainMinute has
                                // reached 0 by then.
                                residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, FuseBackLoginInfo.getInstance().antiTips, title, v -> {
                                    if (residueTipsDialog != null) {
                                        residueTipsDialog.dismiss();
                                        residueTipsDialog = null;
                                    }
                                    if (remainMinute == 0) {
                                        if (mActivity != null && !mActivity.isFinishing()) {
                                            mActivity.finish();
                                        }
                                        System.exit(0); //退出
                                    }
                                });
                                residueTipsDialog.show();
                            }
                        }
                    }
                } else {
                    // Code 140 shows a dialog that exits the process when closed; any other
                    // failure is only logged.
                    if (result.code == 140) {
                        //token过期等其他业务异常逻辑 需求注销用户信息
                        residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, "温馨提示", "登录状态已失效或网络连接错误,请重新登录", v -> {
                            if (residueTipsDialog != null) {
                                residueTipsDialog.dismiss();
                                residueTipsDialog = null;
                            }
                            System.exit(0);
                        });
                        residueTipsDialog.show();
                    } else {
                        Logger.i("heartbeat log fail");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i("heartbeat e " + e.getMessage());
            }
        }
    }

    /**
     * Static, so the dialog references are shared by every instance and by every heartbeat and
     * order path.
     */
    private static TipsDialog realNameTipsDialog;
    private static TipsDialog residueTipsDialog;
    /**
     * Last remaining minutes from the server, shared by both heartbeat paths.
     */
    int remainMinute = 0;

    public void stopRoleOnlineWorker() {
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
    }

    /**
     * False when there is no channel bridge.
     */
    public boolean hasExitView(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            return mPlatCidSdkImpl.hasExitView(activity);
        }
        return false;
    }

    public void showExitView(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.showExitView(activity);
        }
    }




    /*
    聚合生命周期
     */

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Lifecycle calls record the activity as current, except onReStart, and forward it to the
        // channel SDK.
        mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onCreate(activity, savedInstanceState);
        }

    }

    public void onStart(Activity activity) {
        mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            // In cloud mode onResume uses the overload with an extra false argument.
            if(mPlatCidSdkImpl.isCloud()){
                mPlatCidSdkImpl.onResume( activity, false);
            }else {
                mPlatCidSdkImpl.onResume( activity);
            }
        }
    }

    public void onReStart(Activity activity) {
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onReStart(activity);
        }

    }

    public void onPause(Activity activity) {
        mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onPause(activity);
        }
        // Only pause, destroy and permission results are also forwarded to the platform SDK.
        if(mPlatFormSdkImpl != null){
            mPlatFormSdkImpl.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        mActivity = activity;
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        mActivity = activity;
        // The receiver is unregistered once and cleared, so a second onDestroy does not unregister
        // it again.
        if (mActivity != null && networkChangeReceiver != null) {
            mActivity.unregisterReceiver(networkChangeReceiver);
            networkChangeReceiver = null;
        }
        // The heartbeat is cancelled before the SDKs are destroyed.
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onDestroy(activity);
        }
        mPlatCidSdkImpl.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, Integer requestCode, Integer resultCode, Intent data) {
        Logger.i("mPlatCidSdkImpl onActivityResult");
        mActivity = activity;
        mPlatCidSdkImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
        mPlatCidSdkImpl.onNewIntent(activity, intent);
    }


    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        mActivity = activity;
        mPlatCidSdkImpl.onConfigurationChanged(activity, newConfig);
    }


    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Each requested permission is logged with the request code before forwarding.
        for (String permission : permissions) {
            Logger.i("onRequestPermissionsResult: " + requestCode + "_" + permission);
        }
        mPlatCidSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }


    public String getCurrentChannelVersion() {    //获取当前渠道apk版本号
        // An empty string stands in when no channel bridge exists.
        return mPlatCidSdkImpl != null ? mPlatCidSdkImpl.getChannelVersion() : "";
    }

    public String getChannelName() {       //获取当前渠道名称
        return mPlatCidSdkImpl != null ? mPlatCidSdkImpl.getChannelName() : "";
    }


    /**
     * Login, role id, role name and server id are required, and each missing one is reported
     * through onAdLoadError with -1.
     */
    public void loadAdVideo(Activity activity, GameAdInfo gameAdInfo, IAdLoadCallback iAdLoadCallback) {
        Logger.i("loadAdVideo");
        String userId = FuseBackLoginInfo.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            iAdLoadCallback.onAdLoadError(-1, "请先登录再加载广告");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getRoleId())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少roleId");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getRoleName())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少role名称");
            return;
        }
        if (TextUtils.isEmpty(gameAdInfo.getServerId())) {
            iAdLoadCallback.onAdLoadError(-1, "缺少serverId");
            return;
        }
        // Ad config is requested again before each play, and that request completes
        // asynchronously.
        if (mPlatFormAdImpl != null) {
            loadAdConfig();
            mPlatFormAdImpl.playVideo(activity,gameAdInfo, iAdLoadCallback);
        }
    }

    /**
     * 获取当前登录用户id
     *
     * @return
     */
    public String getCurrentUserId() {
        return FuseBackLoginInfo.getInstance().userId;
    }

    /**
     * False when the channel bridge is missing; otherwise the channel decides.
     */
    public boolean isCloud() {
        return mPlatCidSdkImpl != null && mPlatCidSdkImpl.isCloud();
    }

    /**
     * Based only on the configured channel id, not on whether this process is actually the cloud
     * side.
     */
    public boolean isCloudChannel() {
        return channelId == PlatCIdMap.SWHT;
    }

    @Override
    public void onInitSuccess(String msg, String msgType) {
        //无隐私申请的渠道在渠道sdk初始化成功后再执行聚合初始化
        if (channelId == PlatCIdMap.T1 || channelId == PlatCIdMap.ZhangGun) {
            Logger.i("渠道sdk初始化成功，执行聚合初始化startInit(无隐私申请的渠道)");
            startInit(mActivity);
        }
        onUserAgreedAgreement(mActivity);
    }

    @Override
    public void onInitFailed(Integer errorCode, String errorMsg) {
        Logger.e(String.format("渠道sdk初始化失败 %s-%s", errorCode, errorMsg));
    }

    @Override
    public void onLoginSuccess() {
        if (mPlatFormAdImpl != null) {
            mPlatFormAdImpl.loginSuccess();
        }
    }



    /*
    调用协议同意
     */

    private void onUserAgreedAgreement(Activity activity) {
        // Forwards the agreement to the channel and platform SDKs that exist.
        Logger.i("onUserAgreedAgreement");
        if (mPlatCidSdkImpl != null) {
            mPlatCidSdkImpl.onUserAgreedAgreement(activity);
        }

        if (mPlatFormSdkImpl != null) {
            mPlatFormSdkImpl.onUserAgreedAgreement(activity);
        }

    }

    public EvtelixPackageConfig getEvtelixPackageConfig(Context context){
        // Reads the package config again on each call and converts the numeric ids to strings.
        PackageConfigInfo pkg = PackageConfigInfoManager.getPackInfo(context);
        EvtelixPackageConfig evtelixPackageConfig = new EvtelixPackageConfig();
        evtelixPackageConfig.setGameId(pkg.getGameId());
        evtelixPackageConfig.setGameSite(pkg.getGameSite());
        evtelixPackageConfig.setCid(String.valueOf(pkg.getCid()));
        evtelixPackageConfig.setFormId(String.valueOf(pkg.getFormId()));
        evtelixPackageConfig.setFormGroundId(String.valueOf(pkg.getFormGroupId()));
        evtelixPackageConfig.setAid(String.valueOf(pkg.getAid()));
        Logger.i(pkg);
        return evtelixPackageConfig;
    }


    /**
     * 游戏充值回调
     */
    class CacheQueryRequestCallback implements IRequestCallback {
        /**
         * One instance per order request, holding the charge info that the response fills in.
         */
        GameChargeInfo bean;

        public CacheQueryRequestCallback(GameChargeInfo bean) {
            this.bean = bean;
        }

        @Override
        public void onResponse(ResultInfo result) {
            // The loading dialog is closed first, whatever the result.
            if (payLoadingDialog != null && payLoadingDialog.isShowing()) {
                payLoadingDialog.dismiss();
            }
            if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                PayBean creatOrderBean = PayBean.toBean(result.data);
                // An unparsable order body clears the order fields and stops the charge with a
                // toast.
                if (creatOrderBean == null) {
                    bean.setOrderId("");
                    bean.setPayInside("");
                    bean.setChannelNotifyUrl("");
                    Toast.toastInfo(mActivity, "获取充值信息异常");
                    return;
                } else {
                    bean.setOrderId(creatOrderBean.orderId);
                    bean.setChannelNotifyUrl(creatOrderBean.channelNotifyUrl);
                    bean.setPayInside(creatOrderBean.payInside);
                    bean.setExtChannel(creatOrderBean.extChannelResp);
                }
                //查询数据库,没有插入数据库
                CacheOrderInfo cacheData = OrderDbUtils.queryData(mActivity, bean.getOrderId());
                // A new order is inserted into the cache once, with the current time as both a
                // millisecond string and a formatted date; an order already cached is reused so
                // polling does not add a second row.
                if (cacheData == null) {
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
                    cacheData = new CacheOrderInfo(bean.getOrderId(), bean.getPrice(), System.currentTimeMillis() + "", 0, 0, 1, date, 0, bean.getChannelNotifyUrl(), FuseBackLoginInfo.getInstance().formId, FuseBackLoginInfo.getInstance().aid, FuseBackLoginInfo.getInstance().userId);
                    cacheData.setProductName(bean.getProductName());
                    cacheData.setAmount(bean.getAmount());
                    OrderDbUtils.insertData(mActivity, cacheData);
                }
                try {
                    // Polling starts for the order whether it was just inserted or already cached.
                    new PollingUtils().executePolling(mActivity, cacheData, mCacheOrderCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (result.code == 118) {
                try {
                    // Code 118 shows the month's remaining payable amount; surplus_money is in
                    // fen, so 5000 is shown as 50.0元.
                    JSONObject resultObj = new JSONObject(result.data);

                    int surplus_money = 0;
                    if (JsonUtils.hasJsonKey(resultObj, "surplus_money")) {//当月剩余可付费金额(分)
                        surplus_money = resultObj.getInt("surplus_money");
                    }
                    //提示语
                    String title = "当月剩余可付费金额：<font color='#FF0000'>" + surplus_money / 100.0 + "元</font>";
                    // After this dialog is shown, the method returns without charging.
                    residueTipsDialog = DialogHelper.residueTipsDialog(mActivity, result.msg, title, v -> {
                        if (residueTipsDialog != null) {
                            residueTipsDialog.dismiss();
                            residueTipsDialog = null;
                        }
                    });
                    residueTipsDialog.show();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other failure shows the server message, or the numeric code when the message
                // is empty.
                if (!TextUtils.isEmpty(result.msg)) {
                    Toast.toastInfo(mActivity, result.msg);
                } else {
                    Toast.toastInfo(mActivity, "获取充值信息异常,code is " + result.code);
                }

                return;
            }
            try {
                // The order id becomes the SDK callback info before the channel SDK starts the
                // payment.
                bean.setSdkCallbackInfo(bean.getOrderId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.d("order >>>> " + bean.getSdkCallbackInfo());
            if (mPlatCidSdkImpl != null) {
                mPlatCidSdkImpl.charge(mActivity, bean);
            }
        }
    }

    /**
     * Both version getters return constants compiled into this class.
     */
    public String getCurrentFuseVersionName() {
        return "3.5.0.240815";
    }

    public int getCurrentFuseVersionCode() {
        return 320240815;
    }

    /**
     * Registered in initFuseSdk; it only affects an update download that has been prepared and not
     * skipped.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mActivity != null) {
                // Events are ignored until an activity is known; on reconnect, a prepared download
                // that is not running is started.
                if (DeviceInfoUtils.isNetworkConnected(context)) {
                    //网络连接
                    if (mDownloadJob != null && !isDownJobStart) {
                        isDownJobStart = true;
                        mDownloadJob.start();
                    }
                } else {
                    //网络断开
                    if (mDownloadJob != null) {
                        // On disconnect the download is paused, the flag is cleared so a reconnect
                        // resumes it, and the bar shows a network message.
                        mDownloadJob.pause();
                        isDownJobStart = false;
                        mDownSeekBar.setSpeed("网络已断开，请联网重试");
                    }
                }
            }
        }

    }
}
