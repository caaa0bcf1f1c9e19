/*
 * Handles the server's reply to a login check and drives what follows it. On success it copies the
 * response fields into the shared FuseBackLoginInfo singleton and reports them through
 * IGameSdkCallback. It then optionally sends ext_channel_resp to a Handler, marks the login state
 * on EvtelixSdkImpl and, for the P8 channel, builds and saves a Session. On failure it either
 * reports -1, or for code 119 with a message it enters a restricted path whose dialogs retry the
 * login or end the process. showRealNameDialogAfterLogin, showJuvenileReminderUrl and
 * showRemainTime run after a success and read hasRealName and antiStatus from the same singleton,
 * so those must be set first.
 */
package cn.evtelix.gamesdk.fuse.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.EvtelixSdkImpl;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.nat.EvtelixWebActivity;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.fuse.FuseSdkImpl;
import cn.evtelix.gamesdk.fuse.ui.DialogHelper;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialog;
import cn.evtelix.gamesdk.fuse.ui.RealNameDialogManager;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.network.model.ParamMap;
import cn.evtelix.support.JsonUtils;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述： 处理登录验证结果，显示实名对话框
 *
 */
public class ResultNotify {
	/**
	 * Only this code, together with a non-empty msg, leads to the restricted-login dialogs instead
	 * of a plain -1 callback.
	 */
	public static final int REAL_NAME_CHECK = 119; // 实名制登录验证

	/*
	 * 登录验证，登录成功后检查实名
	 * */
	public static void userLoginVerify(final Activity activity, final FuseSdkImpl impl, final IGameSdkCallback mSdkCallback, JSONObject param, final Handler mHandler, final boolean returnAll) {
		RequestFuse.userLoginVerify(activity, param, resultInfo -> {
			String mUserId = "";
			// A reply with code 0 but empty data takes the failure branch and ends as a -1
			// callback carrying msg.
			if (resultInfo.code == 0 && !TextUtils.isEmpty(resultInfo.data)) {
				try {
					JSONObject json = new JSONObject(resultInfo.data);
					// Each getString or getInt throws JSONException on a missing key, which jumps
					// to the catch below and skips the callback and every later step, leaving the
					// singleton partly updated.
					mUserId = json.getString("user_id");
					FuseBackLoginInfo.getInstance().userId = mUserId;
					FuseBackLoginInfo.getInstance().hasRealName = json.getInt("has_real_name");
					FuseBackLoginInfo.getInstance().antiStatus = json.getInt("anti_status");
					FuseBackLoginInfo.getInstance().timeStamp = json.getString("timestamp");
					FuseBackLoginInfo.getInstance().cpSign = json.getString("cp_sign");
					FuseBackLoginInfo.getInstance().extChannelResp = json.getString("ext_channel_resp");
					FuseBackLoginInfo.getInstance().fromWxGame = json.getInt("from_wx_game");

					// user_package_info is required, while click_code, material_id and adv_id are
					// optional and overwrite ParamMap only when present.
					JSONObject mUserPackageInfo = json.getJSONObject("user_package_info");
					FuseBackLoginInfo.getInstance().aid = mUserPackageInfo.getString("aid");
					FuseBackLoginInfo.getInstance().formId = mUserPackageInfo.getString("form_id");

					if (JsonUtils.hasJsonKey(mUserPackageInfo, "click_code")) {
						ParamMap.put("click_code", mUserPackageInfo.getString("click_code"));
					}
					if (JsonUtils.hasJsonKey(mUserPackageInfo, "material_id")) {
						ParamMap.put("material_id", mUserPackageInfo.getString("material_id"));
					}
					if (JsonUtils.hasJsonKey(mUserPackageInfo, "adv_id")) {
						ParamMap.put("adv_id", mUserPackageInfo.getString("adv_id"));
					}
					// An is_reg_user sent in the request takes precedence over the server's value.
					if (param.has("is_reg_user")) {
						FuseBackLoginInfo.getInstance().isRegUser = param.getInt("is_reg_user");
					}else{
						FuseBackLoginInfo.getInstance().isRegUser = json.getInt("is_reg_user");
					}
					FuseSdkImpl.refreshData(activity.getApplicationContext(), FuseBackLoginInfo.getInstance().userId);
					// With returnAll the whole singleton is serialized by Gson and the keys
					// user_id, timeStamp and cp_sign are added explicitly. An exception here is
					// only printed, so no callback fires but the steps below still run.
					if (returnAll) {
						try {
							String fuseBackLoginInfoStr = new Gson().toJson(FuseBackLoginInfo.getInstance());
							JSONObject fuseBackLoginInfoJson = new JSONObject(fuseBackLoginInfoStr);
							fuseBackLoginInfoJson.put("user_id", FuseBackLoginInfo.getInstance().userId);
							fuseBackLoginInfoJson.put("timeStamp", FuseBackLoginInfo.getInstance().timeStamp);
							fuseBackLoginInfoJson.put("cp_sign", FuseBackLoginInfo.getInstance().cpSign);
							mSdkCallback.loginOnFinish(0, fuseBackLoginInfoJson.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// cid is parsed as an integer each time; a non-numeric cid throws
						// NumberFormatException, which the JSONException catch does not handle.
						if(Integer.parseInt(ParamMap.get("cid"))==PlatCIdMap.P8){
							// For P8, ext_channel_resp must itself be JSON holding uid, which is
							// stored as p8uid before the singleton is serialized.
							String extChannelResp = json.getString("ext_channel_resp");
							JSONObject extChannelRespJson = new JSONObject(extChannelResp);
							FuseBackLoginInfo.getInstance().p8uid=extChannelRespJson.getString("uid");
						}
						mSdkCallback.loginOnFinish(0, FuseBackLoginInfo.getInstance().toJsonString());
					}

					if (mHandler != null) {
						if (!TextUtils.isEmpty(FuseBackLoginInfo.getInstance().extChannelResp)) {
							Logger.i("handler call back");
							Message message = new Message();
							// 999999 marks the ext_channel_resp message, which is sent only when a
							// Handler was given and the value is non-empty.
							message.what = 999999;
							Bundle data = new Bundle();
							data.putString("ext_channel_resp",FuseBackLoginInfo.getInstance().extChannelResp);
							message.setData(data);
							mHandler.sendMessage(message);
						}
					}

					// 登录成功后
					// 弹实名登录框
					if (PlatCIdMap.isEvtelixChannel(Integer.parseInt(ParamMap.get("cid")))) {
						showRealNameDialogAfterLogin(activity, impl, mUserId);
					}
					EvtelixSdkImpl.isLoginSuccess = true;
					impl.startRoleOnlineWorker();
					// limitPeople is cleared here because a code-119 reply sets it to true.
					EvtelixSdkImpl.limitPeople = false;
					Logger.i("last login user is " + mUserId);
					// The session is saved last and re-parses the raw data string.
					setP8session(activity, param, resultInfo.data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// On failure an evtelix-channel Handler receives the result code as what, with msg
				// and code in the bundle.
				if(mHandler!=null&&PlatCIdMap.isEvtelixChannel(Integer.parseInt(ParamMap.get("cid")))){
					Message message = new Message();
					message.what = resultInfo.code;
					Bundle data = new Bundle();
					data.putString("msg", resultInfo.msg);
					data.putInt("code", resultInfo.code);
					message.setData(data);
					mHandler.sendMessage(message);
				}
				// 登录验证失败
				checkLoginFailedStatus(resultInfo, activity, impl, mSdkCallback, param, mHandler,returnAll);
			}
		});
	}

	/**
	 * Acts only for the P8 channel. Any exception inside is swallowed, so no session is saved in
	 * that case.
	 */
	private static void setP8session(Activity activity, JSONObject param, String data){
		if(Integer.parseInt(ParamMap.get("cid"))==PlatCIdMap.P8){
			//保存P8 session 对象
			try {
				JSONObject json = new JSONObject(data);
				String mUserId = json.getString("user_id");
				String mToken = json.getString("cp_sign");
				Session mSession = new Session();
				mSession.setUserId(mUserId);
				mSession.setToken(mToken);

				String account, password, phoneNumber;
				try {
					// A missing key makes getString throw, so each of the three values falls back
					// to null.
					account = param.getString("account");
				} catch (Exception e) {
					account = null;
				}
				try {
					password = param.getString("password");
				} catch (Exception e) {
					password = null;
				}
				try {
					phoneNumber = param.getString("phoneNumber");
				} catch (Exception e) {
					phoneNumber = null;
				}

				// 按账号密码、手机号、本地上次会话的顺序确定会话
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					mSession.setUsername(account);
					mSession.setPassword(password);
					mSession.setToken(mToken);
					Logger.i("last login user by account&&password");
				} else if (!TextUtils.isEmpty(phoneNumber)) {
					mSession.setUsername(phoneNumber);
					Logger.i("last login user by phoneNumber");
				} else {
					mSession = SessionUtils.getInstance().getLocalLastSession(activity);
					mSession.setToken(mToken);
					Logger.i("last login user by token");
				}
				EvtelixSdkImpl.session = mSession;
				SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Kept in a field so the button's lambda can dismiss the dialog it belongs to; each 119 reply
	 * with a real name overwrites it.
	 */
	private static TipsDialog tipsDialog;

	private static void checkLoginFailedStatus(ResultInfo resultInfo, final Activity activity, final FuseSdkImpl impl, final IGameSdkCallback mSdkCallback, JSONObject param, final Handler mHandler, final boolean returnAll) {
		String mUserId = "";
		// Code 119 with an empty msg falls to the else branch and reports -1.
		if (resultInfo.code == REAL_NAME_CHECK && !TextUtils.isEmpty(resultInfo.msg)) {
			EvtelixSdkImpl.limitPeople = true;
			// The session is saved and the floating window detached before data is parsed, so both
			// happen even if data lacks user_id.
			setP8session(activity, param, resultInfo.data);
			//登录受限时隐藏浮窗
			FloatingCenterManager.getInstance(activity).detach();
			try {
				JSONObject json = new JSONObject(resultInfo.data);
				mUserId = json.getString("user_id");
				FuseBackLoginInfo.getInstance().userId = mUserId;
				FuseBackLoginInfo.getInstance().hasRealName = json.getInt("has_real_name");
				FuseBackLoginInfo.getInstance().antiStatus = json.getInt("anti_status");

				// hasRealName 0 shows a real-name dialog without a close button; any other value
				// shows a tips dialog whose only action exits.
				if (FuseBackLoginInfo.getInstance().hasRealName == 0) {
					// 弹窗显示--实名认证弹窗
					final RealNameDialog mRealNameDialog = RealNameDialogManager.getRealNameDialog(activity, 0, mUserId);
					mRealNameDialog.hideClose();
					mRealNameDialog.setCancelBtn("暂不认证", v -> {
						// Disabling the button stops repeated taps from scheduling more exits, and
						// the 1000 ms delay leaves time for the toast.
						v.setEnabled(false);
						Toast.makeText(activity, "即将退出游戏", Toast.LENGTH_SHORT).show();
						new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 1000L);
					});
					mRealNameDialog.setTipsTop(resultInfo.msg);
					mRealNameDialog.setRealNameDialogCallback((code, desc) -> {
						// A successful verification retries: P8 reruns userLoginVerify with the
						// same param, Handler and returnAll, other channels restart login through
						// EvtelixPlaySdk; any other code exits at once.
						if (code == 0) {
							if(Integer.parseInt(ParamMap.get("cid"))==PlatCIdMap.P8){
								userLoginVerify(activity, impl, mSdkCallback, param, mHandler,returnAll);
							}else{
								EvtelixPlaySdk.getInstance().login(activity);
							}
						} else {
							System.exit(0);
						}
					});
					mRealNameDialog.show();
				} else {
					tipsDialog = DialogHelper.residueTipsDialog(activity, resultInfo.msg, "", v -> {
						if (tipsDialog != null) {
							tipsDialog.dismiss();
						}
						Toast.makeText(activity, "即将退出游戏", Toast.LENGTH_SHORT).show();
						new Handler(Looper.getMainLooper()).postDelayed(() -> System.exit(0), 1000L);
					});
					tipsDialog.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mSdkCallback.loginOnFinish(-1, resultInfo.msg);
		}
	}

	/**
	 * A login switch of 0 skips everything. A value of 1 sets the close button from model and adds
	 * a close listener, and other values show the dialog without that listener. The reminder page
	 * and heartbeat follow the dialog's close or callback, or run directly when already verified.
	 */
	private static void showRealNameDialogAfterLogin(final Activity activity, final FuseSdkImpl impl, String userId) {
		if (FuseSdkImpl.mInitBean.union.init_real_name_switch.login == 0) {
			return;
		}
		if (FuseBackLoginInfo.getInstance().hasRealName != 1) {
			//弹出实名窗口
			final RealNameDialog realNameDialog = RealNameDialogManager.getRealNameDialog(activity, 0, userId);
			if (FuseSdkImpl.mInitBean.union.init_real_name_switch.login == 1) {
				if (FuseSdkImpl.mInitBean.union.init_real_name_switch.model == 0) {
					realNameDialog.hideClose();
				} else {
					realNameDialog.showClose();
				}
				realNameDialog.setCloseClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (realNameDialog != null && realNameDialog.isShowing()) {
							realNameDialog.dismiss();
							showJuvenileReminderUrl(activity);
							showRemainTime(impl);
						}
					}
				});
			}
			realNameDialog.setRealNameDialogCallback((code, desc) -> {
				if (code == 0) {
					// Setting hasRealName to 1 on success lets showJuvenileReminderUrl open its
					// page; both outcomes continue to the reminder and heartbeat.
					FuseBackLoginInfo.getInstance().hasRealName = 1;
				}
				showJuvenileReminderUrl(activity);
				showRemainTime(impl);
			});
			// show is called only if the dialog is not already showing.
			if (!realNameDialog.isShowing()) {
				realNameDialog.show();
			}
		} else {
			showJuvenileReminderUrl(activity);
			showRemainTime(impl);
		}
	}

	public static void showJuvenileReminderUrl(final Activity activity) {
		// The page opens only when both hasRealName and antiStatus equal 1.
		if (FuseBackLoginInfo.getInstance().hasRealName == 1
			&& FuseBackLoginInfo.getInstance().antiStatus == 1) {
			EvtelixWebActivity.start(activity, EvtelixSdkImpl.initBean.juvenileReminderUrl, true, false);
		}
	}

	public static void showRemainTime(FuseSdkImpl impl) {
		if (impl != null) {
			// The heartbeat is reported when the user is unverified or antiStatus is 1, and
			// nothing is done for a null impl.
			if (FuseBackLoginInfo.getInstance().hasRealName == 0 ||
				FuseBackLoginInfo.getInstance().antiStatus == 1) {
				impl.reportUserHeartBeat();
			}
		}
	}

	//把单位为dp的数值转换为px
	public static int dip2Px(Context context, float dip){
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest: 10dp at density 2.75
		// gives 27.5 + 0.5 = 28 px.
		return (int)(dip*density+0.5f);
	}
}
