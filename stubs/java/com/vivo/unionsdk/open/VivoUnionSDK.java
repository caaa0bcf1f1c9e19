// Stand-in for the vivo union SDK (com.vivo.unionsdk.open.VivoUnionSDK), the vivo channel's sign-in and billing
// service, outside code not shipped here. A plain stand-in that lets the channel code run: it signs in a made-up
// vivo user, never takes money (unless a test says the order is paid), and shows a plain exit dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    /** Pay result codes this stand-in answers. */
    public static final int PAY_CODE_PAID = 0;
    public static final int PAY_CODE_UNPAID = -1;

    /** Test switch: when true, payV2 answers the order as paid. */
    public static volatile boolean payPaid = false;
    /** Test switch: when true, login answers as cancelled by the user. */
    public static volatile boolean loginCancelled = false;
    /** The last role reported through reportRoleInfo. */
    public static volatile VivoRoleInfo lastRoleInfo;
    /** The last order handed to payV2. */
    public static volatile VivoPayInfo lastPayInfo;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The device's vivo account: one for the process. */
    private static final String OPEN_ID = "vivo_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    private static volatile VivoAccountCallback accountCallback;
    private static volatile boolean privacyAgreed;

    /** Nothing is collected or signed in before the user has agreed to the privacy terms. */
    public static void onPrivacyAgreed(Activity activity) {
        privacyAgreed = true;
        Log.i(TAG, "privacy agreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * Signs in on the next main-thread turn and answers the account callback registered by then, with the
     * vivo user and a token made for this login.
     */
    public static void login(Activity activity) {
        MAIN.post(() -> {
            VivoAccountCallback callback = accountCallback;
            if (callback == null) {
                Log.e(TAG, "login: no account callback registered");
            } else if (loginCancelled || !privacyAgreed) {
                Log.i(TAG, privacyAgreed ? "login cancelled" : "login refused: privacy not agreed");
                callback.onVivoAccountLoginCancel();
            } else {
                callback.onVivoAccountLogin("vivo用户" + OPEN_ID.substring(5, 11), OPEN_ID, UUID.randomUUID().toString());
            }
        });
    }

    /** Answers the order unpaid, or paid when a test has set {@link #payPaid}. */
    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        lastPayInfo = payInfo;
        Log.i(TAG, "payV2 " + payInfo);
        final int code = payPaid ? PAY_CODE_PAID : PAY_CODE_UNPAID;
        MAIN.post(() -> callback.onVivoPayResult(code, new OrderResultInfo(payInfo.cpOrderNo)));
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        lastRoleInfo = roleInfo;
        Log.i(TAG, "reportRoleInfo " + roleInfo.roleId + " " + roleInfo.roleName);
    }

    /** The stand-in's user has not verified a real name. */
    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        MAIN.post(() -> callback.onGetRealNameInfoSucc(false, 0));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出游戏", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("继续游戏", (dialog, which) -> callback.onExitCancel())
                .setCancelable(false)
                .show();
    }
}
