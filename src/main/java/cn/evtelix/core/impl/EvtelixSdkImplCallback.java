/*
 * Links the SDK's login, registration, password reset, payment and logout flows to the server
 * requests in RequestFuse, and reports each outcome to the game's EvtelixCallback. The constructor
 * stores the SDK instance and callback in static fields, sets up the floating button, then reports
 * that init succeeded. Logout and the new-user report call mCallback without a null check, so the
 * constructor must run before them. A successful login or registration response is parsed into the
 * BackLoginInfo singleton, copied into the shared EvtelixSdkImpl.session, saved through
 * SessionUtils, and then announced with onLoginFinish. Logout undoes this: it resets the login
 * info, blanks the saved token, cancels the heartbeat worker and detaches the floating button.
 */
package cn.evtelix.core.impl;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.evtelix.core.entity.BackLoginInfo;
import cn.evtelix.core.entity.EventName;
import cn.evtelix.core.entity.Session;
import cn.evtelix.core.impl.floating.FloatingCenterActivity;
import cn.evtelix.core.impl.floating.FloatingCenterManager;
import cn.evtelix.core.impl.login.LoginActivity;
import cn.evtelix.core.inter.EvtelixCallback;
import cn.evtelix.core.inter.EvtelixLoginCallBack;
import cn.evtelix.core.nat.PWebActivity;
import cn.evtelix.gamesdk.fuse.ui.TipsDialog;
import cn.evtelix.gamesdk.fuse.utils.ResultNotify;
import cn.evtelix.core.utils.Logcat;
import cn.evtelix.support.ScheduledWorker;
import cn.evtelix.core.utils.ScreenshotUtil;
import cn.evtelix.core.utils.SessionUtils;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.permission.PermissionManager;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.DateUtils;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EvtelixSdkImplCallback {

    /**
     * These fields are static, so every static method sees them, and each new construction
     * replaces the values set by the previous one.
     */
    private static EvtelixSdkImpl mSdkImpl;
    private static EvtelixCallback mCallback;
    private static ScheduledWorker mScheduledWorker;

    public EvtelixSdkImplCallback(Activity activity, EvtelixSdkImpl instance, EvtelixCallback callback) {

        mSdkImpl = instance;
        mCallback = callback;
        initSdk(activity);
    }

    /**
     * The floating button manager is set up before code 0 goes to the game, so the game hears of
     * init only once the float is ready.
     */
    private void initSdk(Activity activity) {

        //初始化浮标
        FloatingCenterManager.getInstance(activity).init();
        //调用 initFinish
        mCallback.initOnFinish(0, "EvtelixCoreSdk初始化成功");
    }

    public static void verifyUserLogin(Activity activity, int type, HashMap<String, String> param) {
        verifyUserLogin(activity, type, param, null);
    }

    /**
     * Chooses a path by type. Type 1 sends a phone_login event and then verifies the login. Types
     * 0 and 2 share one path. Any other type sends no request and fires no callback. The optional
     * back listener is used only on the 0 and 2 path.
     */
    public static void verifyUserLogin(Activity activity, int type, HashMap<String, String> param, EvtelixLoginCallBack back) {
        switch (type) {
            case 1:
                /** 上报 phone_login 统计 */
                String eventPhone = EventName.PHONE_LOGIN.getName();
                // The event report runs apart from the verification request, and only its success
                // is logged, so a failed report does not affect login.
                RequestFuse.event(activity, eventPhone, new Gson().toJson(param), backInfo -> {
                    if (backInfo.code == 0) {
                        Logger.i(eventPhone + ":上报成功");
                    }
                });
                RequestFuse.verifyUserLogin(activity, type, param, backInfo -> {
                    // Success needs code 0 and a non-empty data string. Anything else reports -1
                    // with the server message, or a default text if the message is empty.
                    if (backInfo.code == 0 && !TextUtils.isEmpty(backInfo.data)) {

                        try {   //解析后台返回 UserId Token
                            JSONObject object = new JSONObject(backInfo.data);
                            // getString and getInt throw when a key is missing, which lands in the
                            // catch and reports -1. Fields read before the missing key stay
                            // written in BackLoginInfo.
                            BackLoginInfo.getInstance().userId = object.getString("user_id");
                            BackLoginInfo.getInstance().token = object.getString("token");
                            BackLoginInfo.getInstance().isBind = object.getInt("is_bind");
                            BackLoginInfo.getInstance().phoneNumber = object.getString("phone_number");
                            int isRegUser = object.getInt("is_reg_user");
                            BackLoginInfo.getInstance().isRegUser = isRegUser;
                            // is_reg_user equal to 1 marks a newly created account: the game gets
                            // registerReport and a REG_1 event is sent. Any other value sends
                            // REG_0 instead.
                            if (isRegUser == 1) {
                                Logger.i("registerReport:registerByPhone need report");
                                mCallback.registerReport("");
                                RequestFuse.event(activity, EventName.REG_1.getName(), new Gson().toJson("registerReport:registerByPhone need report"), info -> {
                                    if (info.code == 0) {
                                        Logger.i(EventName.REG_1.getName() + ":上报成功");
                                    }
                                });
                            } else {
                                Logger.i("registerReport:phoneLogin did not report");
                                RequestFuse.event(activity, EventName.REG_0.getName(), new Gson().toJson("registerReport:phoneLogin did not report"), info -> {
                                    if (info.code == 0) {
                                        Logger.i(EventName.REG_0.getName() + ":上报成功");
                                    }
                                });
                            }
                            if (EvtelixSdkImpl.session == null) {
                                EvtelixSdkImpl.session = new Session();
                            }
                            // On phone login the account shown to the game is the phone number,
                            // because no separate account name exists here.
                            BackLoginInfo.getInstance().account = BackLoginInfo.getInstance().phoneNumber;
                            EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                            EvtelixSdkImpl.session.setUsername(BackLoginInfo.getInstance().phoneNumber);
                            EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                            SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);
                            // On this path the result is reported before isLoginSuccess is set. On
                            // the type 0 and 2 path the flag is set first.
                            onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                            /** 登录成功 更改登录标志 */
                            EvtelixSdkImpl.isLoginSuccess = true;
                            if (activity instanceof Activity) {
                                //如果是Activity 让它退出
                                activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆数据异常，请重试");
                        }
                    } else {
                        onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆失败");
                    }
                });
                break;
            case 0:
            case 2:
                // Type 0 is account and password login, and type 2 shares this path. Unlike type
                // 1, neither registerReport nor any event is sent here.
                RequestFuse.verifyUserLogin(activity, type, param, backInfo -> {
                    if (backInfo.code == 0 && !TextUtils.isEmpty(backInfo.data)) {
                        try {   //解析后台返回 UserId Token
                            JSONObject object = new JSONObject(backInfo.data);
                            BackLoginInfo.getInstance().userId = object.getString("user_id");
                            BackLoginInfo.getInstance().token = object.getString("token");
                            BackLoginInfo.getInstance().isBind = object.getInt("is_bind");
                            BackLoginInfo.getInstance().phoneNumber = object.getString("phone_number");
                            BackLoginInfo.getInstance().isRegUser = object.getInt("is_reg_user");


                            if (EvtelixSdkImpl.session == null) {
                                EvtelixSdkImpl.session = new Session();
                            }
                            EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                            // Only type 0 copies account and password from param into the session.
                            // For type 2 the session keeps whatever username and password it
                            // already held, and only the user id and token change.
                            if (type == 0){
                                BackLoginInfo.getInstance().account = param.get("account");
                                EvtelixSdkImpl.session.setUsername(param.get("account"));
                                EvtelixSdkImpl.session.setPassword(param.get("password"));
                            }
                            EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                            Logcat.d("session userId: " + BackLoginInfo.getInstance().userId);
                            SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);

                            /** 登录成功 更改登录标志 */
                            EvtelixSdkImpl.isLoginSuccess = true;
                            onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                            // back is told of success only after the game has been notified
                            // through onLoginFinish.
                            if (back != null) {
                                back.onLoginSuccess();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse error only the game is notified, and back gets no call.
                            onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆数据异常，请重试");
                        }
                    } else {
                        if (back != null) {
                            back.onLoginFailed(backInfo.msg);
                        }
                        onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆失败");
                        // When type 2 verification fails, the login screen is opened again with
                        // the false flag so the user can log in by hand.
                        if (type == 2) {
                            LoginActivity.start(activity,false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Registers with the account and password keys from param. savePhoto decides whether a
     * screenshot is tried before the screen closes.
     */
    public static void registerUserByAccount(Activity activity, HashMap<String, String> param, boolean savePhoto) {
        String username = param.get("account");
        String password = param.get("password");

        RequestFuse.registerByAccount(activity, username, password, backInfo -> {
            if (backInfo.code == 0 && !TextUtils.isEmpty(backInfo.data)) {
                try {
                    JSONObject object = new JSONObject(backInfo.data);
                    BackLoginInfo.getInstance().userId = object.getString("user_id");
                    BackLoginInfo.getInstance().token = object.getString("token");
                    BackLoginInfo.getInstance().isBind = object.getInt("is_bind");
                    BackLoginInfo.getInstance().phoneNumber = object.getString("phone_number");
                    int isRegUser = object.getInt("is_reg_user");
                    BackLoginInfo.getInstance().isRegUser = isRegUser;
                    if (isRegUser == 1) {
                        Logger.i("registerReport:registerLogin need report");
                        mCallback.registerReport("");
                        RequestFuse.event(activity, EventName.REG_1.getName(), new Gson().toJson("registerReport:registerLogin need report"), info -> {
                            if (info.code == 0) {
                                Logger.i(EventName.REG_1.getName() + ":上报成功");
                            }
                        });
                    } else {
                        Logger.i("registerReport:registerLogin did not report");
                        RequestFuse.event(activity, EventName.REG_0.getName(), new Gson().toJson("registerReport:registerLogin did not report"), info -> {
                            if (info.code == 0) {
                                Logger.i(EventName.REG_0.getName() + ":上报成功");
                            }
                        });
                    }
                    if (EvtelixSdkImpl.session == null) {
                        EvtelixSdkImpl.session = new Session();
                    }
                    // The registered username is kept as the account, and the password is stored
                    // in the session with the token.
                    BackLoginInfo.getInstance().account = username;
                    EvtelixSdkImpl.session.setUserId(BackLoginInfo.getInstance().userId);
                    EvtelixSdkImpl.session.setUsername(username);
                    EvtelixSdkImpl.session.setPassword(password);
                    EvtelixSdkImpl.session.setToken(BackLoginInfo.getInstance().token);
                    SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);
                    EvtelixSdkImpl.isLoginSuccess = true;
                    onLoginFinish(0, BackLoginInfo.getInstance().getBackCpInfo());
                    saveScreenshotAndFinish(activity,savePhoto);

                } catch (Exception e) {
                    e.printStackTrace();
                    onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆数据异常，请重试");
                }
            } else if (backInfo.code == 135) {
                onLoginFinish(0, param, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A Message with what 999999 or REAL_NAME_CHECK counts as done. Any other
                        // Message carries code and msg in its Bundle, which are shown in a toast.
                        // For example, code 45 with a msg containing "token" still closes the
                        // screen, while code 45 with any other msg only shows the toast.
                        if (msg.what == 999999 || msg.what == ResultNotify.REAL_NAME_CHECK){
                            saveScreenshotAndFinish(activity,savePhoto);
                        }else {
                            Bundle data = msg.getData();
                            String info = data.getString("msg");
                            int code = data.getInt("code");
                            Toast.makeText(activity,String.format("登录失败 code : %s msg : %s", code, info),Toast.LENGTH_SHORT).show();
                            if (info.contains("token") && code == 45){
                                saveScreenshotAndFinish(activity,savePhoto);
                            }
                        }
                    }
                });
            }else {
                onLoginFinish(-1, !TextUtils.isEmpty(backInfo.msg) ? backInfo.msg : "登陆失败");
            }
        });
    }

    /**
     * With savePhoto set and write permission granted, this only saves the screenshot and does not
     * finish the activity itself. Without permission, finish is posted to the UI thread. With
     * savePhoto false, finish is called at once on the current thread.
     */
    private static void saveScreenshotAndFinish(Activity activity, boolean savePhoto){
        if (savePhoto) {
            // 有写入存储权限时保存截图，否则直接退出
            if (PermissionManager.getInstance().checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ScreenshotUtil.saveScreenshotFromActivity(activity);
            } else {
                Logger.i("无法保存到相册");
                activity.runOnUiThread(activity::finish);
            }
        }else {
            activity.finish();
        }
    }


    /**
     * 调用全局 CallBack 进行 登录接口返回
     */
    public static void onLoginFinish(int code, String msg) {
        // Passing a null handler means the three-argument callback gets no Handler for this
        // result.
        onLoginFinish(code,msg,null);
    }

    public static void onLoginFinish(int code, Map map,Handler handler) {
        if (mCallback != null) {
            // The map is serialised with Gson, and only the three-argument callback is called
            // here, not the two-argument one.
            String json = new Gson().toJson(map);
            mCallback.loginOnFinish(code, json, handler);
        }
    }

    /**
     * Both the two-argument and the Handler form of loginOnFinish are called, so a game that
     * handles both receives each result twice. Any exception thrown by the game's callback is
     * caught here, so it does not reach the network callback that called this.
     */
    public static void onLoginFinish(int code, String msg, Handler handler) {
        try {
            if (mCallback != null) {
                mCallback.loginOnFinish(code, msg);
                // 带 Handler 的重载 (P8 渠道由它接收登录结果)
                mCallback.loginOnFinish(code, msg, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码修改
     */

    public static void modifyPassWord(Activity activity, String type, HashMap<String, String> param) {

        // The keys phoneNumber, verifyCode and newPwd are read as they are, and a missing key
        // gives null to the request.
        String phoneNumber = param.get("phoneNumber");
        String verifyCode = param.get("verifyCode");
        String newPassword = param.get("newPwd");

        RequestFuse.modifyPassWord(activity, type, phoneNumber, verifyCode, newPassword, backInfo -> {
            //如果成功
            if (backInfo.code == 0) {
                // On success the current screen closes, a toast confirms the reset, and the login
                // screen opens in account mode. Then the phone number and new password are saved
                // as the session username and password. The session token and user id are not
                // changed.
                activity.finish();
                cn.evtelix.support.jarvis.Toast.toastInfo(activity, "密码重置成功");
                LoginActivity.start(activity, false,LoginActivity.TYPE_ACCOUNT);
                if (EvtelixSdkImpl.session == null) {
                    EvtelixSdkImpl.session =  new Session();
                }

                EvtelixSdkImpl.session.setUsername(phoneNumber);
                EvtelixSdkImpl.session.setPassword(newPassword);
                SessionUtils.getInstance().saveSession(activity, EvtelixSdkImpl.session);
            } else {
                cn.evtelix.support.jarvis.Toast.toastInfo(activity, TextUtils.isEmpty(backInfo.msg) ? "密码重置失败" : backInfo.msg);
            }
        });
    }


    /**
     * Builds the pay page URL for the order and opens it in the web activity. The pay result
     * reaches the game later through onPayFinish.
     */
    public static void doPay(Activity activity, String orderId, String host) {
        String payPageUrl = RequestFuse.getPayPageUrl(activity,orderId,host);
        PWebActivity.start(activity, payPageUrl, orderId);
    }

    public static void onPayFinish(int code, String msg) {
        if (mCallback != null) {
            mCallback.payOnFinish(code,msg);
        }
    }

    public interface OnePassLoginCallBack {
        void onSuccess();

        void onFailed();
    }

    /**
     * With no session there is no token to send, so only local state is cleared and the method
     * returns early. With a session, the logout request is sent with the session token and the
     * method goes on without waiting for the reply.
     */
    public static void logout(Activity activity) {
        if (EvtelixSdkImpl.session == null) {
            FuseBackLoginInfo.getInstance().reset();
            BackLoginInfo.getInstance().reset();
            cancelUserHeartWork();
            FloatingCenterManager.getInstance(activity).detach();
            EvtelixSdkImpl.isLoginSuccess = false;
            if (activity instanceof FloatingCenterActivity) {
                activity.finish();
            }
            //通过游戏方自己的方法，切换登录
            mCallback.reLoginOnFinish(0, "浮标切换账号");
            return;
        } else {
            RequestFuse.userLoginOut(activity, EvtelixSdkImpl.session.getToken(), backInfo -> {
                if (backInfo.code == 0) {
                    Logger.i("logout success");
                } else {
                    Logger.e("logout api " + backInfo.msg);
                }
            });
        }

        //无论服务器是否成功都执行
        Session lastSession = SessionUtils.getInstance().getLocalLastSession(activity);
        FuseBackLoginInfo.getInstance().reset();
        BackLoginInfo.getInstance().reset();

        if (lastSession != null) {
            lastSession.setToken("");
            SessionUtils.getInstance().saveSession(activity, lastSession);
        }
        if (EvtelixSdkImpl.session != null) {
            EvtelixSdkImpl.session.reset();
        }
        //注销之后 也应该 重置心跳时间戳
        cancelUserHeartWork();
        FloatingCenterManager.getInstance(activity).detach();
        EvtelixSdkImpl.isLoginSuccess = false;
        // reLoginOnFinish with code 0 lets the game run its own relogin. It is sent on both the
        // no-session path and this path.
        mCallback.reLoginOnFinish(0, "浮标切换账号");
        if (activity instanceof FloatingCenterActivity) {
            activity.finish();
        }
    }
    /**
     * Quick mode only blanks the saved token, resets the session and tells the game. It leaves
     * BackLoginInfo, the heartbeat worker, the floating button and isLoginSuccess unchanged.
     * Otherwise the full logout runs.
     */
    public static void logout(Activity activity,boolean quick){
        if (quick){
            Session lastSession = SessionUtils.getInstance().getLocalLastSession(activity);
            if (lastSession != null) {
                lastSession.setToken("");
                SessionUtils.getInstance().saveSession(activity, lastSession);
            }
            if (EvtelixSdkImpl.session != null) {
                EvtelixSdkImpl.session.reset();
            }
            mCallback.reLoginOnFinish(0, "浮标切换账号");
        }else {
            logout(activity);
        }
    }

    /**
     * The token here is cpSign from FuseBackLoginInfo, not the session token. callBack.onLogout
     * runs once on either path: at once when the token is empty, or after the server replies
     * whatever its result. callBack must not be null.
     */
    public static void logout(Activity activity, LogoutCallBack callBack) {
        String token = FuseBackLoginInfo.getInstance().cpSign;
        if (TextUtils.isEmpty(token)) {
            Logger.i("token不存在的直接退出登录不需要通知服务器退登");
            callBack.onLogout();
        } else {
            RequestFuse.userLoginOut(activity, token, backInfo -> {
                //无论服务器是否成功都执行
                callBack.onLogout();
            });
        }
    }

    public interface LogoutCallBack {
        void onLogout();
    }

    /**
     * Does nothing while no worker has been set, so it is safe to call on every logout path.
     */
    public static void cancelUserHeartWork() {
        if (mScheduledWorker != null) {
            mScheduledWorker.cancel();
        }
    }

    /**
     * 判断是否在停机维护时间
     *
     * @param startTime 开始时间
     * @param endTime   结束时时间
     * @return true 在停机时间
     */
    public static boolean checkDownTime(String startTime, String endTime) {

        //现在的时间
        long now = new Date().getTime();
        //停机开始时间
        long startUseTime = DateUtils.parseDate(startTime).getTime();
        //停机结束时间
        long endUseTime = DateUtils.parseDate(endTime).getTime();
        if (startUseTime < now && now < endUseTime) {
            //在停机时间内
            return true;
        }
        return false;
    }

    private static TipsDialog downTimeDialog;
    private static Dialog tips;

}
