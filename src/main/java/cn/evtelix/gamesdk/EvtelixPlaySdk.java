/*
 * Forwards the game's SDK calls to a single FuseSdkImpl that it creates lazily. Calls carrying an
 * activity or context go through impl(context), which builds the FuseSdkImpl under a lock from the
 * first context seen and records its application context. Calls without one go through ready(),
 * which logs and falls back to an empty answer while no FuseSdkImpl exists.
 * getEvtelixPackageConfig alone can still answer then, from the package config.
 */
package cn.evtelix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.evtelix.gamesdk.base.entity.EvtelixPackageConfig;
import cn.evtelix.gamesdk.base.entity.GameAdInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.GameUserBehaviorStatsEvent;
import cn.evtelix.gamesdk.base.inter.IAdLoadCallback;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.inter.IUserAgreedAgreement;
import cn.evtelix.gamesdk.base.inter.IWelcome;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.pkg.PackageConfigInfoManager;
import cn.evtelix.gamesdk.fuse.pkg.model.PackageConfigInfo;

/**
 * The SDK's entry point for the game: every call goes to the one FuseSdkImpl of the process.
 * <p>
 * The game's Application calls {@link #attachBaseContext} (after super.attachBaseContext) and
 * {@link #initApplication}; the first of them makes the FuseSdkImpl from the application. A call that brings an
 * activity or context before that makes it from that context's application; the calls without one answer
 * empty until then. Call them on the main thread.
 */
public class EvtelixPlaySdk {
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from making
     * two.
     */
    private static EvtelixPlaySdk instance;
    /**
     * Volatile because ready() and getEvtelixPackageConfig read it without the lock that
     * impl(context) writes it under.
     */
    private volatile FuseSdkImpl impl;
    /**
     * Remembered with the FuseSdkImpl so getEvtelixPackageConfig can use it when given a null
     * context.
     */
    private volatile Context appContext;

    private EvtelixPlaySdk() {
    }

    public static synchronized EvtelixPlaySdk getInstance() {
        if (instance == null) {
            instance = new EvtelixPlaySdk();
        }
        return instance;
    }

    /** The FuseSdkImpl, made from the application of context the first time. */
    private synchronized FuseSdkImpl impl(Context context) {
        // Only the first context counts; later calls reuse the FuseSdkImpl and ignore the context
        // they pass.
        if (impl == null) {
            Context app = context.getApplicationContext();
            // Falls back to the context itself when it reports no application context.
            appContext = app != null ? app : context;
            impl = new FuseSdkImpl(appContext);
        }
        return impl;
    }

    private boolean ready(String call) {
        // Logs only; each caller picks its own empty answer when this is false.
        if (impl == null) {
            Logger.e(call + ": call EvtelixPlaySdk.attachBaseContext/initApplication first");
        }
        return impl != null;
    }

    // ---- application

    public void attachBaseContext(Application application, Context base) {
        impl(application).attachBaseContext(application, base);
    }

    public void initApplication(Application application) {
        impl(application).initApplication(application);
    }

    // ---- init, account, pay

    public void initWelcomeActivity(Activity activity, IWelcome welcome) {
        impl(activity).initWelcomeActivity(activity, welcome);
    }

    public void initFuseSdk(Activity activity, GameInitInfo info, IGameSdkCallback callback) {
        impl(activity).initFuseSdk(activity, info, callback);
    }

    public void setUserAgreedAgreementCallBack(IUserAgreedAgreement callBack) {
        // With no context this call cannot create the FuseSdkImpl, so before it exists the
        // callback is dropped after the log line.
        if (ready("setUserAgreedAgreementCallBack")) {
            impl.setUserAgreedAgreementCallBack(callBack);
        }
    }

    public void login(Activity activity) {
        impl(activity).login(activity);
    }

    public void reLogin(Activity activity) {
        impl(activity).reLogin(activity);
    }

    public void charge(Activity activity, GameChargeInfo chargeInfo) {
        impl(activity).charge(activity, chargeInfo);
    }

    // ---- roles and events

    public void roleCreate(Activity activity, GameRoleInfo roleInfo) {
        impl(activity).roleCreate(activity, roleInfo);
    }

    public void roleLogin(Activity activity, GameRoleInfo roleInfo) {
        impl(activity).roleLogin(activity, roleInfo);
    }

    public void roleUpgrade(Activity activity, GameRoleInfo roleInfo) {
        impl(activity).roleUpgrade(activity, roleInfo);
    }

    public void submitRoleInfo(Activity activity, GameRoleInfo roleInfo) {
        impl(activity).submitRoleInfo(activity, roleInfo);
    }

    public void submitBehaviorStatsEvent(Context context, GameUserBehaviorStatsEvent event) {
        // Accepts any Context; impl(context) then keeps that context's application.
        impl(context).submitBehaviorStatsEvent(context, event);
    }

    // ---- exit, ads, agreement pages

    public boolean hasExitView(Activity activity) {
        return impl(activity).hasExitView(activity);
    }

    public void showExitView(Activity activity) {
        impl(activity).showExitView(activity);
    }

    public void loadAdVideo(Activity activity, GameAdInfo adInfo, IAdLoadCallback callback) {
        impl(activity).loadAdVideo(activity, adInfo, callback);
    }

    public void showPrivacyNoticeUrl(Context context) {
        impl(context).showPrivacyNoticeUrl(context);
    }

    public void showServiceAgreementUrl(Context context) {
        impl(context).showServiceAgreementUrl(context);
    }

    // ---- information

    public String getCurrentUserId() {
        // This and the version getters below answer "" or 0 instead of failing while no
        // FuseSdkImpl exists, and each logs its call name.
        return ready("getCurrentUserId") ? impl.getCurrentUserId() : "";
    }

    public String getCurrentFuseVersionName() {
        return ready("getCurrentFuseVersionName") ? impl.getCurrentFuseVersionName() : "";
    }

    public int getCurrentFuseVersionCode() {
        return ready("getCurrentFuseVersionCode") ? impl.getCurrentFuseVersionCode() : 0;
    }

    public String getCurrentChannelVersion() {
        return ready("getCurrentChannelVersion") ? impl.getCurrentChannelVersion() : "";
    }

    /**
     * The game's package config. Works before attachBaseContext too (read from context alone, on any thread);
     * a null context means the application given earlier.
     */
    public EvtelixPackageConfig getEvtelixPackageConfig(Context context) {
        Context ctx = context != null ? context : appContext;
        // impl is only set in the shown code, never cleared, so the non-null value read here stays
        // valid for the next line.
        if (impl != null) {
            return impl.getEvtelixPackageConfig(ctx);
        }
        // Before the FuseSdkImpl exists the config is copied field by field from the package info,
        // with ids passed through String.valueOf, so a number 12 becomes "12".
        PackageConfigInfo pkg = PackageConfigInfoManager.getPackInfo(ctx);
        EvtelixPackageConfig config = new EvtelixPackageConfig();
        config.setGameId(pkg.getGameId());
        config.setGameSite(pkg.getGameSite());
        config.setCid(String.valueOf(pkg.getCid()));
        config.setFormId(String.valueOf(pkg.getFormId()));
        config.setFormGroundId(String.valueOf(pkg.getFormGroupId()));
        config.setAid(String.valueOf(pkg.getAid()));
        return config;
    }

    // ---- activity lifecycle

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Each lifecycle call below passes straight through, and any of them also creates the
        // FuseSdkImpl from the activity if none exists yet.
        impl(activity).onCreate(activity, savedInstanceState);
    }

    public void onStart(Activity activity) {
        impl(activity).onStart(activity);
    }

    public void onResume(Activity activity) {
        impl(activity).onResume(activity);
    }

    public void onRestart(Activity activity) {
        impl(activity).onReStart(activity);
    }

    public void onPause(Activity activity) {
        impl(activity).onPause(activity);
    }

    public void onStop(Activity activity) {
        impl(activity).onStop(activity);
    }

    public void onDestroy(Activity activity) {
        impl(activity).onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        impl(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        impl(activity).onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        impl(activity).onConfigurationChanged(activity, newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        impl(activity).onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
