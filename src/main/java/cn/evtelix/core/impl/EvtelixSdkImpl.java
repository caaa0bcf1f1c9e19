/*
 * Drives login, payment, the exit dialog and floating-center visibility for the game. State is
 * shared through static fields: the parsed init data, the session and the login flag. Calls must
 * come in order: init stores the callback and Activity, sysInitInfo parses the init text and
 * enables login, then login opens LoginActivity. login opens token login when a saved session has
 * a token and phone login otherwise. The for-result login path reports a cancel back through
 * onActivityResult. Lifecycle callbacks keep mActivity pointing at the latest Activity and attach,
 * detach or destroy the floating center.
 */
package cn.evtelix.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.entity.api.init.InitBean;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.support.jarvis.Toast;

public class EvtelixSdkImpl {

	/**
	 * LOGIN is the request code passed to LoginActivity.startForResult. onActivityResult matches
	 * it with CANCEL as the result code.
	 */
	public static int LOGIN = 10111;
	public static int CANCEL = 10112;
	public static int ERROR = 10113;
	public static int SUCCESS = 10114;

	/**
	 * Static, so this value, session and isLoginSuccess are shared by every instance and can be
	 * read by other classes without a reference.
	 */
	public static InitBean initBean;

	private TipsDialog exitTipsDialog;

	public static Session session;
	public EvtelixSdkImplCallback mEvtelixSdkImplCallback;

	public static boolean isLoginSuccess  =false;
	
	/**
	 * Set only by sysInitInfo. Both login methods return early while it is false.
	 */
	public boolean isInitSuccess  =false;

	public static boolean limitPeople = false;
	private EvtelixLoginCallBack loginCallBack;

	public EvtelixSdkImpl() {
	}

	private EvtelixCallback mCoreBack;
	private Activity mActivity;

	/**
	 * The callback is checked first because the Activity check reports its failure through that
	 * callback. On either failure, mCoreBack, mActivity and mEvtelixSdkImplCallback keep their
	 * previous values.
	 */
	public void init(Activity activity, EvtelixCallback sdkCallback, boolean hasAgreement) {
		if (sdkCallback == null) {
			Logcat.i("EvtelixCoreSdk初始化失败，Activity或HLCoreCallback不能为null");
			return;
		}

		if (activity == null) {
			Logcat.i("EvtelixCoreSdk初始化失败，Activity不能为null");
			sdkCallback.initOnFinish(-1, "EvtelixCoreSdk初始化失败，Activity不能为null");
			return;
		}
		mCoreBack = sdkCallback;
		mActivity = activity;
		mEvtelixSdkImplCallback = new EvtelixSdkImplCallback(activity, this, mCoreBack);

	}

	public void sysInitInfo(String info) {

		Logcat.d("sysInitInfo : " + info);
		// Null, empty text or a bare "{}" marks init as failed and clears any earlier success, so
		// login is blocked again after such a call.
		if (TextUtils.isEmpty(info) || info.equals("{}")) {
			isInitSuccess = false;
			Logcat.e("初始化异常，初始化信息为空");
			return;
		}

		initBean = InitBean.toBean(info);
		isInitSuccess = true;	
		
	}

	/***
	 * 触发登录的接口
	 *
	 * @param activity
	 */
	public void login(Activity activity, EvtelixLoginCallBack loginCallBack) {
		// Stored before the checks, so even a login that returns early replaces the callback that
		// onActivityResult will notify.
		this.loginCallBack = loginCallBack;
		if (!isInitSuccess) {
			Logcat.e("EvtelixCoreSdk未初始化或初始化失败，不能拉起登录");
			return;
		}

		if (activity == null) {
			Logcat.i("EvtelixCoreSdk拉起登录失败，Activity不能为null");
			return;
		}
		if (session == null) {
			session = new Session();
		}
		// Reads the last saved session through mActivity, which is set by init or the latest
		// lifecycle call, not through the activity argument. A non-empty saved token selects token
		// login; otherwise phone login opens.
		Session localLastSession = SessionUtils.getInstance().getLocalLastSession(mActivity);
		if ((localLastSession != null && !TextUtils.isEmpty(localLastSession.getToken()))) {
			// Started for result with request code LOGIN, so that onActivityResult can report a
			// cancel to loginCallBack.
			LoginActivity.startForResult(activity, true, LoginActivity.TYPE_TOKEN,LOGIN);
		} else {
			LoginActivity.startForResult(activity, true, LoginActivity.TYPE_PHONE, LOGIN);
		}

	}
	
	/***
	 * 触发登录的接口
	 *
	 * @param activity
	 */
	public void login(Activity activity) {
		
		if (!isInitSuccess) {
			Logcat.e("EvtelixCoreSdk未初始化或初始化失败，不能拉起登录");
			return;
		}

		if (activity == null) {
			Logcat.i("EvtelixCoreSdk拉起登录失败，Activity不能为null");
			return;
		}
		if (session == null) {
			session = new Session();
		}
		Session localLastSession = SessionUtils.getInstance().getLocalLastSession(mActivity);
		if ((localLastSession != null && !TextUtils.isEmpty(localLastSession.getToken()))) {
			LoginActivity.start(activity, true, LoginActivity.TYPE_TOKEN);
		} else {
			LoginActivity.start(activity, true, LoginActivity.TYPE_PHONE);
		}

	}

	/***
	 * 触发切换账号的接口
	 *
	 * @param activity
	 */
	public void reLogin(Activity activity) {
		// 切换账号，清空当前的session
		session = null;
		// Unlike login, this path makes no isInitSuccess check and always opens phone login,
		// passing false where login passes true.
		EvtelixSdkImplCallback.cancelUserHeartWork();
		LoginActivity.start(activity, false, LoginActivity.TYPE_PHONE);

	}


	/***
	 * 触发充值的接口
	 *
	 * @param activity      游戏的Activity
	 * @param gameChargeInfo 充值信息
	 */
	public void pay(final Activity activity, GameChargeInfo gameChargeInfo) {
		if (activity == null) {
			Logcat.i("EvtelixCoreSdk拉起支付失败，Activity不能为null");
			return;
		}
		if (gameChargeInfo == null) {
			Logcat.i("EvtelixCoreSdk拉起支付失败，SdkPayInfo不能为null");
			return;
		}

		/**
		 * payInside 为 "0" 时，需先登录成功才能充值
		 */
		if ("0".equals(gameChargeInfo.getPayInside()) && !isLoginSuccess) {
			Logcat.i("EvtelixCoreSdk拉起支付失败，登录失败或未登录");
			Toast.toastInfo(activity, "请先登录成功再发起充值");
			return;
		}

		// Reached when payInside is anything other than "0" (including null, since
		// "0".equals(null) is false) or when isLoginSuccess is true. Only the order id and notify
		// URL are passed on.
		EvtelixSdkImplCallback.doPay(activity, gameChargeInfo.getOrderId(), gameChargeInfo.getChannelNotifyUrl());
	}

	/***
	 * 是否有退出界面，目前都默认是有的
	 *
	 * @param activity
	 * @return 总是 true
	 */
	public boolean hasExitView(Activity activity) {
		return true;
	}

	/***
	 * 拉起退出界面
	 *
	 * @param activity
	 */
	public void showExitView(Activity activity) {
		mActivity = activity;
		// The first listener dismisses the dialog and reports 0 to mCoreBack. The second cancels
		// it and reports -1. If init never stored a callback, only the dialog closes.
		exitTipsDialog = DialogHelper.newExitDialog(mActivity, v -> {
			if (exitTipsDialog != null) {
				exitTipsDialog.dismiss();
				exitTipsDialog = null;
			}
			if (mCoreBack != null) {
				mCoreBack.exitOnFinish(0, "退出游戏");
			}
		}, v -> {
			if (exitTipsDialog != null && exitTipsDialog.isShowing()) {
				exitTipsDialog.cancel();
			}
			if (mCoreBack != null) {
				mCoreBack.exitOnFinish(-1, "继续游戏");
			}
		});
		exitTipsDialog.show();
	}

	/***
	 * 此函数会在game sdk onDestroy方法中调用，SDK需自行处理
	 *
	 * @param activity
	 */
	public void onDestroy(Activity activity) {
		Logcat.i("EvtelixCoreSdk.onDestroy");
		mActivity = activity;
		FloatingCenterManager.getInstance(activity).destroy();
	}

	/***
	 * 此函数会在game sdk onStart方法中调用，SDK需自行处理
	 *
	 * @param activity
	 */
	public void onStart(Activity activity) {
		Logcat.i("EvtelixCoreSdk.onStart");
		mActivity = activity;
	}

	/***
	 * 此函数会在game sdk onResume方法中调用，SDK需自行处理
	 *
	 * @param activity
	 * @param isExistFloatingCenter 悬浮窗是否存在
	 */
	public void onResume(Activity activity, boolean isExistFloatingCenter) {
		Logcat.i("EvtelixCoreSdk.onResume " + isExistFloatingCenter);
		mActivity = activity;
		if (isExistFloatingCenter) {
			// Reattaches only when the flag is true, so a caller passing false after onPause
			// leaves the floating center detached.
			FloatingCenterManager.getInstance(activity).attach();
		}
	}

	/***
	 * 此函数会在game sdk onRestart方法中调用，SDK需自行处理
	 *
	 * @param activity
	 */
	public void onReStart(Activity activity) {
		Logcat.i("EvtelixCoreSdk.onReStart");
		mActivity = activity;
	}

	/***
	 * 此函数会在game sdk onPause方法中调用，SDK需自行处理
	 *
	 * @param activity
	 */
	public void onPause(Activity activity) {
		Logcat.i("EvtelixCoreSdk.onPause");
		mActivity = activity;
		// Detaching here pairs with the attach in onResume, and onDestroy destroys the floating
		// center through the same per-Activity manager.
		FloatingCenterManager.getInstance(activity).detach();
	}

	/***
	 * 此函数会在game sdk onStop方法中调用，SDK需自行处理
	 *
	 * @param activity
	 */
	public void onStop(Activity activity) {
		Logcat.i("EvtelixCoreSdk.onStop");
		mActivity = activity;
	}

	/***
	 * 此函数会在game sdk onActivityResult方法中调用，SDK需自行处理
	 *
	 * @param activity
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Logcat.i("EvtelixCoreSdk.onActivityResult");
		mActivity = activity;
		// Only a LOGIN request ending in CANCEL is forwarded; other results are ignored.
		// loginCallBack is the one stored by the most recent login(activity, callback) call.
		if (requestCode == LOGIN && resultCode == CANCEL) {
			if (loginCallBack != null) {
				loginCallBack.onLoginCancel();
			}
		}

	}

	/***
	 * 此函数会在game sdk onNewIntent方法中调用，SDK需自行处理
	 *
	 * @param activity
	 * @param intent
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		Logcat.i("EvtelixCoreSdk.onNewIntent");
		mActivity = activity;
	}

	/***
	 * 此函数会在game sdk onConfigurationChanged方法中调用，SDK需自行处理
	 *
	 * @param activity
	 * @param newConfig
	 */
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		Logcat.i("EvtelixCoreSdk.onConfigurationChanged");
		mActivity = activity;
	}

	/***
	 * 此函数会在game sdk onRequestPermissionsResult方法中调用，SDK需自行处理
	 *
	 * @param activity
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		Logcat.i("EvtelixCoreSdk.onRequestPermissionsResult");
		mActivity = activity;
	}

}
