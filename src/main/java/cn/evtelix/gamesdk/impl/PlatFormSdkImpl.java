package cn.evtelix.gamesdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.ImplCallback;
import cn.evtelix.gamesdk.base.utils.Logger;

/**
 * Stand-in: the hook of the ad-delivery platform SDK chosen by form id (form 232 is initialised like a channel).
 * That SDK is outside code and not in this repository, so this plain stand-in only logs what it is handed.
 */
public class PlatFormSdkImpl {
    private final int formId;
    private final int formGroupId;

    public PlatFormSdkImpl(int formId, int formGroupId) {
        this.formId = formId;
        this.formGroupId = formGroupId;
        log("created, formGroupId " + formGroupId);
    }

    private void log(String what) {
        Logger.i("PlatFormSdkImpl[" + formId + "] " + what);
    }

    public void attachBaseContext(Application application, Context base) {
        log("attachBaseContext");
    }

    public void initApplication(Application application) {
        log("initApplication");
    }

    public void init(Activity activity, GameInitInfo initInfo, ImplCallback implCallback) {
        log("init " + activity.getClass().getName());
    }

    public void onUserAgreedAgreement(Activity activity) {
        log("onUserAgreedAgreement");
    }

    /** Registration report of a new account: the platform attributes it to formGroupId. */
    public void registerReport(Activity activity, String message) {
        log("registerReport group " + formGroupId + " '" + message + "'");
    }

    /** Payment report of a paid order, once per order. */
    public void payReport(Activity activity, String orderId, int amount) {
        log("payReport " + orderId + " " + amount);
    }

    public void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    public void onDestroy(Activity activity) {
        log("onDestroy " + activity.getClass().getName());
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode);
    }
}
