/*
 * Each public method forwards one SDK call to the channel module made for the constructor's cid,
 * using instanceof to check which optional interface the module implements before casting. When
 * the module lacks the interface, a call without a result is dropped silently. Two calls have
 * fallbacks: initWelcomeActivity reports success itself, and onResume with a float flag falls back
 * to the plain resume. The calls made by reflection all go through invoke, which matches public
 * methods by name and argument count and turns every failure into null.
 */
package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.inter.ChannelSDKCallBack;
import cn.evtelix.gamesdk.base.inter.CloudEventCallBack;
import cn.evtelix.gamesdk.base.inter.IActivityCycle;
import cn.evtelix.gamesdk.base.inter.IApplication;
import cn.evtelix.gamesdk.base.inter.IChannelSDKCallBack;
import cn.evtelix.gamesdk.base.inter.IEvtelix;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.inter.IOrder;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.inter.IRole;
import cn.evtelix.gamesdk.base.inter.ISetting;
import cn.evtelix.gamesdk.base.inter.ISplash;
import cn.evtelix.gamesdk.base.inter.IUpdate;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.inter.NativeEventCallBack;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkEvtelix;
import cn.evtelix.network.url.HostFuse;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Wraps the channel module PlatCidGenerator gives for the cid and hands each call to it through the
 * interface the module implements; a call the module has no interface for is skipped. With no module
 * (its class failed to load) every call is skipped and the queries answer empty/false.
 * Calls no interface declares (onCreate, the cloud calls of channel 249, extendFunctionExecute) reach the
 * module's public method of that name by reflection.
 */
public class PlatCidSdkImpl {
    /**
     * Null when there is no module for the cid; every method checks this first, directly or
     * through instanceof, which is false for null.
     */
    private final IFuse fuse;
    /**
     * Kept to build the channel notify url in setChannelNotify.
     */
    private final int channelId;

    public PlatCidSdkImpl(Context context, int channelId) {
        this.channelId = channelId;
        // Created once here; every later call goes to this same instance.
        this.fuse = PlatCidGenerator.getPlatformInstance(context, channelId);
        if (fuse == null) {
            Logger.e("PlatCidSdkImpl: no channel module for cid " + channelId);
        }
    }

    /**
     * Calls the module's public method {@code name} whose parameters take {@code args}.
     *
     * @return its result, or null when it returns nothing, has no such method or fails
     */
    private Object invoke(String name, Object... args) {
        if (fuse == null) {
            return null;
        }
        // getMethods lists public methods only, inherited ones included, so a non-public method of
        // that name is never found.
        for (Method m : fuse.getClass().getMethods()) {
            // Overloads are told apart here only by parameter count; mismatched types are left to
            // the invoke attempt below.
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.length) {
                continue;
            }
            try {
                // Example: invoke("sendMsgToCloud", 3, "x") boxes 3 to an Integer, and
                // Method.invoke unboxes it for an int parameter; a two-parameter (String, String)
                // overload would throw IllegalArgumentException and the loop would go on to the
                // next method.
                return m.invoke(fuse, args);
            } catch (IllegalArgumentException e) {
                // parameters of another overload: try the next one
            } catch (IllegalAccessException | InvocationTargetException e) {
                // An exception thrown inside the module arrives wrapped in
                // InvocationTargetException and is only logged.
                Logger.e("PlatCidSdkImpl " + name + " failed: " + e);
                return null;
            }
        }
        // Also reached when no method matches, so a null result does not tell a missing method
        // from a void one.
        return null;
    }

    public Object extendFunctionExecute(Activity activity, String name, Object arg) {
        // The name picks the module method, which has to take exactly two arguments, the activity
        // and then arg.
        return invoke(name, activity, arg);
    }

    // ---- channel callback, application, splash

    public void registerChannelCallBack(ChannelSDKCallBack callBack) {
        if (fuse instanceof IChannelSDKCallBack) {
            ((IChannelSDKCallBack) fuse).setChannelSDKCallBack(callBack);
        }
    }

    public void attachBaseContext(Application application, Context base) {
        if (fuse instanceof IApplication) {
            ((IApplication) fuse).attachBaseContext(application, base);
        }
    }

    public void initApplication(Application application) {
        if (fuse instanceof IApplication) {
            ((IApplication) fuse).initApplication(application);
        }
    }

    public void initJLib(Context context) {
        if (fuse instanceof IEvtelix) {
            ((IEvtelix) fuse).initJLib(context);
        }
    }

    public void sysInitInfo(String info) {
        if (fuse instanceof IEvtelix) {
            ((IEvtelix) fuse).sysInitInfo(info);
        }
    }

    /** A module without a splash of its own lets the game go on at once. */
    public void initWelcomeActivity(Activity activity, IWelcome welcome) {
        if (fuse instanceof ISplash) {
            ((ISplash) fuse).initWelcomeActivity(activity, welcome);
        } else {
            // Called directly, so the welcome flow goes on before this method returns.
            welcome.onSuccess("加载完成");
        }
    }

    public void onUserAgreedAgreement(Activity activity) {
        if (fuse instanceof ISetting) {
            ((ISetting) fuse).onUserAgreedAgreement(activity);
        }
    }

    /** Gives a module that takes a notify url the pay notify url of this game site and channel. */
    public void setChannelNotify(String gameSite) {
        if (fuse instanceof IOrder) {
            // A null game site becomes an empty string; the channel name and cid come from this
            // wrapper, and the url is built only when the module can take it.
            String url = HostFuse.getChannelNotifyUrl(gameSite == null ? "" : gameSite, getChannelName(), channelId);
            ((IOrder) fuse).setChannelNotifyUrl(url);
        }
    }

    public void checkUpdate(AppUpdate update, Activity activity) {
        if (fuse instanceof IUpdate) {
            ((IUpdate) fuse).checkUpdate(update, activity);
        }
    }

    // ---- IFuse

    public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
        if (fuse != null) {
            // init, login, charge and the other IFuse calls need only a non-null module, since the
            // field's type makes every module an IFuse.
            fuse.init(activity, initInfo, implCallback);
        }
    }

    public String getChannelName() {
        // An empty name and an empty version stand for no module.
        return fuse != null ? fuse.getChannelName() : "";
    }

    public String getChannelVersion() {
        return fuse != null ? fuse.getChannelVersion() : "";
    }

    public void login(Activity activity) {
        if (fuse != null) {
            fuse.login(activity);
        }
    }

    public void reLogin(Activity activity) {
        if (fuse != null) {
            fuse.reLogin(activity);
        }
    }

    public void setPrePayOrderInfo(GameChargeInfo chargeInfo) {
        if (fuse != null) {
            fuse.setPrePayOrderInfo(chargeInfo);
        }
    }

    public void getOrderId(Activity activity, GameChargeInfo chargeInfo, IRequestCallback callback) {
        // Only a module implementing IOrder is asked for an order id; otherwise this method
        // returns without calling the callback.
        if (fuse instanceof IOrder) {
            ((IOrder) fuse).getOrderId(activity, chargeInfo, callback);
        }
    }

    public void charge(Activity activity, GameChargeInfo chargeInfo) {
        if (fuse != null) {
            fuse.charge(activity, chargeInfo);
        }
    }

    public boolean hasExitView(Activity activity) {
        return fuse != null && fuse.hasExitView(activity);
    }

    public void showExitView(Activity activity) {
        if (fuse != null) {
            fuse.showExitView(activity);
        }
    }

    // ---- IRole

    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
        if (fuse instanceof IRole) {
            ((IRole) fuse).roleCreate(activity, roleInfo);
        }
    }

    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
        if (fuse instanceof IRole) {
            ((IRole) fuse).roleLogin(activity, roleInfo);
        }
    }

    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
        if (fuse instanceof IRole) {
            ((IRole) fuse).roleUpgrade(activity, roleInfo);
        }
    }

    // ---- lifecycle

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // onCreate goes by name: a module with a public two-parameter onCreate receives it, and a
        // null bundle is passed on as null.
        invoke("onCreate", activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        // The lifecycle calls other than onCreate need IActivityCycle; a module without it
        // receives none of them.
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onStart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onResume(activity);
        }
    }

    /** Cloud mode: FuseSdkEvtelix shows the float ball as told, other modules resume as usual. */
    public void onResume(Activity activity, boolean floatVisible) {
        // Only a module of the class checked here, or a subclass, gets the flag; any other module
        // gets the plain onResume and the flag is dropped.
        if (fuse instanceof FuseSdkEvtelix) {
            ((FuseSdkEvtelix) fuse).onResume(activity, floatVisible);
        } else {
            onResume(activity);
        }
    }

    public void onReStart(Activity activity) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onReStart(activity);
        }
    }

    public void onPause(Activity activity) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onConfigurationChanged(activity, newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (fuse instanceof IActivityCycle) {
            ((IActivityCycle) fuse).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    // ---- cloud (channel 249: its module ships separately, so these go to it by name)

    public void initCloud(Context context) {
        // The cloud calls are looked up by name on whatever module is loaded, so on a module
        // without them they do nothing and the queries answer false or null.
        invoke("initCloud", context);
    }

    /** True only when the module answers that it runs in the cloud. */
    public boolean isCloud() {
        // Boolean.TRUE.equals treats a null result, a missing method and any non-Boolean result as
        // false.
        return Boolean.TRUE.equals(invoke("isCloud"));
    }

    public Activity getCloudActivity() {
        Object activity = invoke("getCloudActivity");
        // A result that is not an Activity, null included, becomes null.
        return activity instanceof Activity ? (Activity) activity : null;
    }

    public void registerCloudListener(CloudEventCallBack callBack) {
        invoke("registerCloudListener", callBack);
    }

    public void registerNativeListener(NativeEventCallBack callBack) {
        invoke("registerNativeListener", callBack);
    }

    public void sendMsgToCloud(int type, String msg) {
        // Because of the boxing in invoke, a module method taking (Integer, String) matches as
        // well as one taking (int, String).
        invoke("sendMsgToCloud", type, msg);
    }

    public void sendMsgToLocal(int type, String msg) {
        invoke("sendMsgToLocal", type, msg);
    }

    public void cloudPay(String payInfoJson) {
        // Any value that cloudPay returns is discarded.
        invoke("cloudPay", payInfoJson);
    }
}
