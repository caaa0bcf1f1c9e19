/*
 * The game's single screen. On create it starts the SDK, builds portrait init settings and calls
 * initFuseSdk with itself as the receiver of every SDK callback. Each Activity lifecycle, result,
 * intent, configuration and permission event goes to the SDK right after the platform's own
 * handling. Every callback is turned into one text line by print and added to received, which
 * ExampleGame polls to learn that init, login, pay, re-login or exit has finished.
 */
package cn.evtelix.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cn.evtelix.gamesdk.EvtelixPlaySdk;
import cn.evtelix.gamesdk.base.entity.GameInitInfo;
import cn.evtelix.gamesdk.base.inter.IGameSdkCallback;

/**
 * The game's main screen: it initialises the SDK, forwards its lifecycle and prints every callback it receives.
 */
public class ExampleActivity extends Activity implements IGameSdkCallback {
    /** Whether init asks for the privacy agreement; a game sets it before the screen starts. */
    public static boolean askAgreement = true;
    /** Every callback received, as printed. */
    public final List<String> received = new ArrayList<>();

    /**
     * The SDK's onCreate runs before initFuseSdk, so the SDK has seen the activity before init
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EvtelixPlaySdk.getInstance().onCreate(this, savedInstanceState);
        GameInitInfo info = new GameInitInfo();
        info.setLandscape(false);
        // askAgreement is read only here, so changing it after the screen is created has no effect
        // until the next onCreate.
        info.setRequestPermissionEnable(askAgreement);
        // Passing this as the third argument routes initOnFinish, loginOnFinish,
        // reLoginByFloatWindow, payOnFinish and exitOnFinish back to the methods below.
        EvtelixPlaySdk.getInstance().initFuseSdk(this, info, this);
    }

    /**
     * Formats a callback as call(code, msg), so print("initOnFinish", 0, "初始化成功") records
     * "initOnFinish(0, 初始化成功)", the exact string ExampleGame waits for; a null msg prints as
     * "null".
     */
    private void print(String call, int code, String msg) {
        String line = call + "(" + code + ", " + msg + ")";
        // received is a plain ArrayList filled on whatever thread delivers the callback;
        // ExampleGame reads it only after idling the main looper.
        received.add(line);
        System.out.println("[game] " + line);
    }

    @Override
    public void initOnFinish(int code, String msg) {
        print("initOnFinish", code, msg);
    }

    @Override
    public void loginOnFinish(int code, String msg) {
        print("loginOnFinish", code, msg);
    }

    @Override
    public void reLoginByFloatWindow(int code, String msg) {
        print("reLoginByFloatWindow", code, msg);
    }

    @Override
    public void payOnFinish(int code, String msg) {
        print("payOnFinish", code, msg);
    }

    @Override
    public void exitOnFinish(int code, String msg) {
        print("exitOnFinish", code, msg);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EvtelixPlaySdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EvtelixPlaySdk.getInstance().onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EvtelixPlaySdk.getInstance().onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvtelixPlaySdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EvtelixPlaySdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EvtelixPlaySdk.getInstance().onDestroy(this);
    }

    /**
     * Results of screens the SDK started for this activity reach the SDK only through this
     * forward.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EvtelixPlaySdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EvtelixPlaySdk.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EvtelixPlaySdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    /**
     * Permission answers are forwarded with the same request code, so the SDK can match them to
     * its own requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EvtelixPlaySdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
