/*
 * Static entry points over VivoUnionSDK for login and exit, plus a lookup of the vivo app id from
 * the channel config file.
 */
package cn.evtelix.channel.vivo.util;

import android.app.Activity;
import android.content.Context;

import cn.evtelix.gamesdk.base.utils.ClConfigUtils;

import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class VivoUnionHelper {
    private final static String TAG = "VivoUnionHelper";
    private static boolean privacyStatus = false;
    private static String appId;

    static public String getAppId(Context context) {
        // Reads the key vivo_appid in the group VivoGroup; createPayInfo calls this for each vivo
        // order.
        return ClConfigUtils.getInstance(context).readProperties("VivoGroup", "vivo_appid");
    }

    public static void login(Activity activity) {
        VivoUnionSDK.login(activity);
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        VivoUnionSDK.exit(activity, callback);
    }

    public static void initSdk(Context context, boolean privacyAgreed) {

    }
}
