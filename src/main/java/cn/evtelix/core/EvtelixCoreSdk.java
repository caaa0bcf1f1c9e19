/*
 * Builds one EvtelixSdkImpl on first use and passes init, login, payment, exit-dialog and Activity
 * lifecycle calls on to it. init keeps the SdkInitInfo so that getSdkInitInfo can return it later.
 * Login and re-login stamp a time before delegating. pay compares the current time with the last
 * accepted pay and drops calls that come too soon.
 */
package cn.evtelix.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.evtelix.core.entity.SdkInitInfo;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.utils.Logger;

/**
 * Singleton facade over one EvtelixSdkImpl; every call except pay is passed straight through. Only
 * pay is throttled here.
 */
public class EvtelixCoreSdk {
	
	private static final int INVOKE_INTERVAL = 1000;
	private long clickLoginTime = 0;
	private long clickReLoginTime = 0;
	/**
	 * Time of the last pay call that passed the throttle. Starting at 0 lets the first call
	 * through, because the current epoch time is far more than 1000 ms past zero.
	 */
	private long clickPayTime = 0;

	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile EvtelixCoreSdk mInstance;
	private EvtelixSdkImpl mSdkImpl;
	private SdkInitInfo mInitInfo;

	public boolean hideCenterSwitchAccount = false;

	private EvtelixCoreSdk() {
		mSdkImpl = new EvtelixSdkImpl();
	}

	/**
	 * The outer null test keeps the common path free of locking. The inner test stops two threads
	 * that both saw null from each creating an instance.
	 */
	public static EvtelixCoreSdk getInstance() {
		if (mInstance == null) {
			synchronized (EvtelixCoreSdk.class) {
				if (mInstance == null) {
					mInstance = new EvtelixCoreSdk();
				}
			}
		}
		return mInstance;
	}

	public SdkInitInfo getSdkInitInfo() {
		return mInitInfo;
	}

	/**
	 * The info is stored before delegating, so getSdkInitInfo returns it even when the delegate
	 * rejects a null callback or Activity.
	 */
	public void init(Activity activity, SdkInitInfo initInfo, EvtelixCallback sdkCallback,boolean hasAgreement) {
		mInitInfo = initInfo;
		mSdkImpl.init(activity, sdkCallback,hasAgreement);

	}
	
	public void sysInitInfo(String info){
		Logger.d("EvtelixCoreSdk sysInitInfo");
		mSdkImpl.sysInitInfo(info);
	}

	public void login(Activity activity) {
		clickLoginTime = System.currentTimeMillis();
		mSdkImpl.login(activity);
	}
	
	public void login(Activity activity, EvtelixLoginCallBack loginCallBack) {
		clickLoginTime = System.currentTimeMillis();
		mSdkImpl.login(activity, loginCallBack);
	}

	public void reLogin(Activity activity) {
		clickReLoginTime = System.currentTimeMillis();
		mSdkImpl.reLogin(activity);
	}

	public void pay(final Activity activity, GameChargeInfo chargeInfo) {
		// 两次充值调用需间隔 INVOKE_INTERVAL 毫秒
		if (System.currentTimeMillis() - clickPayTime < INVOKE_INTERVAL) {
			Logcat.e("调用充值间隔太快");
			return;
		}

		// Stamped only after the check passes, so a dropped call does not extend the wait. If a
		// call is accepted at 5000 ms, one at 5600 is dropped (600 < 1000) and one at 6100 passes,
		// because it is measured from 5000.
		clickPayTime = System.currentTimeMillis();
		mSdkImpl.pay(activity, chargeInfo);
	}

	public boolean hasExitView(Activity activity) {
		return mSdkImpl.hasExitView(activity);
	}

	public void showExitView(Activity activity) {
		mSdkImpl.showExitView(activity);
	}

	public void onDestroy(Activity activity) {
		mSdkImpl.onDestroy(activity);
	}

	public void onStart(Activity activity) {
		mSdkImpl.onStart(activity);
	}

	public void onResume(Activity activity, boolean isExistFloatingCenter) {
		mSdkImpl.onResume(activity, isExistFloatingCenter);
	}

	public void onReStart(Activity activity) {
		mSdkImpl.onReStart(activity);
	}

	public void onPause(Activity activity) {
		mSdkImpl.onPause(activity);
	}

	public void onStop(Activity activity) {
		mSdkImpl.onStop(activity);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		mSdkImpl.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		mSdkImpl.onNewIntent(activity, intent);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		mSdkImpl.onConfigurationChanged(activity, newConfig);
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		mSdkImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

}
