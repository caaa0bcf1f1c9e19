/*
 * Utils keeps small pieces of SDK state in SharedPreferences and answers a few questions about the
 * device. Cached update info, the sdk/pay host pair and the channel config JSON share one
 * preferences file, "app_init_update_info", under distinct keys; the other concerns each use their
 * own file. The dialog checks gate a dialog to once per calendar day: a getter that returns true
 * also records the current time, so a later call on the same day returns false. Emulator detection
 * combines Build property checks, a probe for a known file path and DeviceInfoUtils.
 */
package cn.evtelix.gamesdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import cn.evtelix.gamesdk.base.entity.AppUpdate;
import cn.evtelix.gamesdk.base.entity.ChannelConfig;
import cn.evtelix.support.DateUtils;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.device.DeviceInfoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

public class Utils {

    /**
     * 获取应用名称
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is a resource id; when the manifest label is a literal string rather than a
            // resource it is 0, getString then throws, and the catch below turns that into null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, whether in the package lookup or in the label lookup.
        return null;
    }

    /**
     * 缓存更新信息
     */
    public static void setAppUpdateInfo(Activity activity, AppUpdate appUpdate) {

        // Shares this file with setLocalHost and setChannelConfig; the keys differ, so the three
        // groups do not overwrite each other.
        SharedPreferences.Editor editor = activity.getSharedPreferences("app_init_update_info", MODE_PRIVATE)
                .edit();

        editor.putString("last_app_version", appUpdate.last_app_version);
        editor.putString("url", appUpdate.url);
        editor.putString("title", appUpdate.title);
        editor.putInt("is_update", appUpdate.is_update);
        editor.putInt("model", appUpdate.model);
        editor.putInt("update_id", appUpdate.update_id);
        // commit writes synchronously and returns a success flag, which is ignored here.
        editor.commit();
    }

    public static AppUpdate getAppUpdateInfo(Activity activity) {

        SharedPreferences sp = activity.getSharedPreferences("app_init_update_info", MODE_PRIVATE);

        String last_app_version = sp.getString("last_app_version", null);

        // last_app_version serves as the presence marker: when it is null or empty the method
        // returns null, even if the other keys hold values.
        if (last_app_version == null || last_app_version.isEmpty()) {
            return null;
        } else {

            AppUpdate appUpdate = new AppUpdate();

            appUpdate.last_app_version = last_app_version;
            appUpdate.url = sp.getString("url", null);
            appUpdate.title = sp.getString("title", null);
            // Int keys that were never stored come back as 0.
            appUpdate.is_update = sp.getInt("is_update", 0);
            appUpdate.model = sp.getInt("model", 0);
            appUpdate.update_id = sp.getInt("update_id", 0);

            return appUpdate;
        }
    }

    /**
     * 设置缓存链接
     */
    public static void setLocalHost(Activity activity, String sdkUrl, String payUrl) {
        // Same file as the update info, under separate keys, so caching hosts leaves the update
        // fields intact.
        SharedPreferences.Editor editor = activity.getSharedPreferences("app_init_update_info", MODE_PRIVATE)
                .edit();

        editor.putString("sdk_url", sdkUrl);
        editor.putString("pay_url", payUrl);
        editor.commit();
    }

    /**
     * 获取缓存连接
     */
    public static Map<String, String> getLocalHost(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_init_update_info", MODE_PRIVATE);
        // The returned map uses camelCase keys ("sdkUrl", "payUrl") while storage uses snake_case;
        // each value is null if setLocalHost was never called.
        Map<String, String> localHosts = new HashMap<>();

        localHosts.put("sdkUrl", sp.getString("sdk_url", null));
        localHosts.put("payUrl", sp.getString("pay_url", null));
        return localHosts;
    }

    /**
     * 设置显示弹框时间
     */
    public static void setDialogShowTimeByTypeId(Activity activity, String typeId) {
        Date date = new Date();
        // The string is read back by DateUtils.parseDate(time, null) in getDialogShowTimeByTypeId,
        // so writing and reading both rely on the null-pattern format.
        String time = DateUtils.dateToStr(date, null);

        // The typeId is part of the file name, so each dialog type has its own independent
        // once-per-day gate.
        SharedPreferences.Editor editor = activity.getSharedPreferences("app_dialog_show_time_type_" + typeId, MODE_PRIVATE).edit();
        editor.putString("time", time);
        editor.commit();
    }

    /**
     * 检查是否需要显示弹框
     *
     * @return 如果是一天，则返回false
     * 如果为第二天，则返回true，并重置时间
     */
    public static boolean getDialogShowTimeByTypeId(Activity activity, String typeId) {
        SharedPreferences sp = activity.getSharedPreferences("app_dialog_show_time_type_" + typeId, MODE_PRIVATE);

        String time = sp.getString("time", null);

        // No time stored yet means the dialog was never shown: record now and allow it.
        if (time == null) {
            setDialogShowTimeByTypeId(activity, typeId);
            return true;
        } else {

            Date dateTime = DateUtils.parseDate(time, null);
            Date nowTime = new Date();

            // Example: stored time 23:59 on one day, call at 00:01 the next; the day strings
            // differ, so now is recorded and true is returned, and a second call that day returns
            // false.
            if (!isSameDay(dateTime, nowTime)) {
                setDialogShowTimeByTypeId(activity, typeId);
                return true;
            } else {
                return false;
            }
        }
    }

    /** 两个时间是否同一天(年月日都相同) */
    private static boolean isSameDay(Date a, Date b) {
        // Compares formatted day strings, so the time of day is ignored and two instants one
        // minute apart across midnight count as different days.
        return DateUtils.dateToStr(a, "yyyy-MM-dd").equals(DateUtils.dateToStr(b, "yyyy-MM-dd"));
    }

    /**
     * 设置更新弹窗时间
     */
    public static void setUpdateDialogShowTime(Activity activity) {
        Date date = new Date();
        String time = DateUtils.dateToStr(date, null);

        // Same once-per-day gate as the typed dialogs, but one fixed file that is not keyed by
        // type.
        SharedPreferences.Editor editor = activity.getSharedPreferences("app_update_dialog_show_time",
                MODE_PRIVATE).edit();
        editor.putString("time", time);
        editor.commit();
    }

    public static boolean getUpdateDialogShowTime(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("app_update_dialog_show_time", MODE_PRIVATE);

        String time = sp.getString("time", null);

        // First call ever records now and returns true; afterwards true only on a new calendar
        // day, which also resets the stored time.
        if (time == null) {
            setUpdateDialogShowTime(activity);
            return true;
        } else {
            Date dateTime = DateUtils.parseDate(time, null);
            Date nowTime = new Date();

            if (!isSameDay(dateTime, nowTime)) {
                setUpdateDialogShowTime(activity);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 缓存渠道配置数据
     */
    public static void setChannelConfig(Context context, String channelConfig) {
        // Stored as raw text without validation; parsing waits until getChannelConfig.
        SharedPreferences.Editor editor = context.getSharedPreferences("app_init_update_info", MODE_PRIVATE).edit();
        editor.putString("channelConfig", channelConfig);
        editor.commit();
    }

    /**
     * 获取配置信息
     */
    public static ChannelConfig getChannelConfig(Context context, int channelId) {

        SharedPreferences sp = context.getSharedPreferences("app_init_update_info", MODE_PRIVATE);
        String channelConfig = sp.getString("channelConfig", null);
        ChannelConfig configEntity = new ChannelConfig();
        try {
            // Any exception while parsing, including one from a malformed string, is caught below
            // and leads to null.
            JSONArray jsonArray = new JSONArray(channelConfig);

            // The first array entry whose channel_id equals channelId is returned. Each entry is
            // read into a fresh entity, so a key it lacks keeps the entity's default.
            for (int i = 0; i < jsonArray.length(); i++) {
                configEntity = new ChannelConfig();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (JsonUtils.hasJsonKey(jsonObject, "appId")) {
                    configEntity.appId = jsonObject.getString("appId");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "appSecret")) {
                    configEntity.appSecret = jsonObject.getString("appSecret");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "name")) {
                    configEntity.name = jsonObject.getString("name");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "type")) {
                    // getInt throws if the value cannot be read as an int; the catch then ends the
                    // whole search with null, even if a later entry would have matched.
                    configEntity.type = jsonObject.getInt("type");
                }
                if (JsonUtils.hasJsonKey(jsonObject, "channel_id")) {
                    configEntity.channel_id = jsonObject.getInt("channel_id");
                }

                if (channelId == configEntity.channel_id) {
                    return configEntity;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no entry matches channelId or when parsing failed.
        return null;
    }

    /**
     * 应用宝独登陆方式
     */
    public static void setYYBLoginType(Context context, int loginType) {
        SharedPreferences.Editor editor = context.getSharedPreferences("app_channel_yyb_login_type", MODE_PRIVATE).edit();
        editor.putInt("loginType", loginType);
        // apply writes in the background and does not report failure.
        editor.apply();
    }

    public static int getYYBLoginType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_channel_yyb_login_type", MODE_PRIVATE);
        // -1 means no login type was ever stored.
        return sp.getInt("loginType", -1);
    }

    /**
     * 获取隐私权限判断标识
     */
    public static boolean getPrivacyPermissionsState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_privacy_permissions", MODE_PRIVATE);
        // Stays false until setPrivacyPermissionsState has run.
        return sp.getBoolean("state", false);
    }

    public static boolean getAppPermissionsDenyStatus(Context context, String permission) {
        // The permission string itself names the preferences file, so each permission keeps its
        // own deny flag and time.
        SharedPreferences sp = context.getSharedPreferences(permission, MODE_PRIVATE);
        // Defaulting to now only matters when the deny flag is set without a time;
        // setAppPermissionsDenyStatus always writes both together.
        long lastDenyTime = sp.getLong("app_permissions_time", System.currentTimeMillis());
        Calendar lastDay = Calendar.getInstance();
        lastDay.setTime(new Date(lastDenyTime));
        Calendar today = Calendar.getInstance();
        today.setTime(new Date());

        boolean isDeny = sp.getBoolean("app_permissions_deny", false);
        // True only when a denial is recorded and it happened today by year, month and day in the
        // default time zone; example: denied yesterday gives false, although the stored flag stays
        // true.
        if (isDeny) {
            Log.d("AppPermissions_", String.format("permission:%s deny status:%b", permission, isDeny));
            boolean isSameDay = lastDay.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && lastDay.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && lastDay.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
            Log.e("AppPermissions_", String.format("permission:%s isSameDay:%b", permission, isSameDay));
            return isSameDay;
        } else {
            Log.e("AppPermissions_", String.format("permission:%s deny status:%b", permission, isDeny));
            return false;
        }
    }

    public static void setAppPermissionsDenyStatus(Context context, String permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences(permission, MODE_PRIVATE).edit();
        // Always true; nothing in this class clears the flag once it is set.
        boolean deny = true;
        Log.d("AppPermissions_", String.format("set deny permission:%s status:%b", permission, deny));
        editor.putBoolean("app_permissions_deny", deny);
        // Stores the denial time in epoch milliseconds, which getAppPermissionsDenyStatus compares
        // by calendar day.
        editor.putLong("app_permissions_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 设置隐私权限同意
     */
    public static void setPrivacyPermissionsState(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("app_privacy_permissions", MODE_PRIVATE).edit();
        edit.putBoolean("state", true);
        edit.apply();
    }

    /**
     * 设置应用宝独登陆检测
     */
    public static void setYYBLoginData(Context context, String data) {
        SharedPreferences.Editor edit = context.getSharedPreferences("app_yyb_login", MODE_PRIVATE).edit();
        edit.putString("data", data);
        edit.apply();
    }

    /**
     * 获取应用宝独登陆数据
     */
    public static String getYYBLoginData(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_yyb_login", MODE_PRIVATE);
        return sp.getString("data", "");
    }

    /**
     * 是否首次打开应用，首次调用后置为false
     */
    public static boolean isFirstOpenApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("isFirstOpenApp", MODE_PRIVATE);

        // With no stored value the app counts as being opened for the first time.
        boolean isFirstOpenApp = sp.getBoolean("isFirstOpenApp", true);

        if (isFirstOpenApp) {
            // The flag is cleared on the first true answer, so every later call returns false.
            sp.edit().putBoolean("isFirstOpenApp", false).apply();
        }

        return isFirstOpenApp;
    }

    /**
     * 权限拒绝缓存
     */
    public static void setPermissionAlwaysRefuse(Context context, String permissionName) {

        // This file is separate from the per-permission files used by the deny status methods; "1"
        // marks refused and "0" marks allowed.
        SharedPreferences.Editor edit = context.getSharedPreferences("permission_always_refuse", MODE_PRIVATE).edit();
        edit.putString(permissionName, "1");

        edit.apply();
    }

    public static void setPermissionAlwaysOk(Context context, String permissionName) {

        SharedPreferences.Editor edit = context.getSharedPreferences("permission_always_refuse", MODE_PRIVATE).edit();
        edit.putString(permissionName, "0");

        edit.apply();
    }

    public static boolean isPermissionAlwaysRefuse(Context context, String permissionName) {

        SharedPreferences sp = context.getSharedPreferences("permission_always_refuse", MODE_PRIVATE);
        String permissionValue = sp.getString(permissionName, "0");

        // Any stored value other than "0" counts as refused; a permission never recorded defaults
        // to "0" and so counts as not refused.
        return !permissionValue.equals("0");
    }

    /**
     * 账号记录
     */
    public static String getPhoneLoginHistory(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("phone_history", MODE_PRIVATE);
        // Returns an empty string when no history is stored.
        return sharedPreferences.getString("phone_login_history", "");
    }

    public static void setPhoneLoginHistory(Context context, String userList) {
        SharedPreferences.Editor edit = context.getSharedPreferences("phone_history", MODE_PRIVATE).edit();
        edit.putString("phone_login_history", userList);

        edit.apply();
    }

    public static void saveLoginSession(Context context, String session_type) {
        SharedPreferences.Editor editor = context.getSharedPreferences("session", MODE_PRIVATE).edit();
        editor.putString("session", session_type);
        editor.apply();
    }

    public static String getLoginSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("session", MODE_PRIVATE);
        // Returns null when no session has been saved.
        return sharedPreferences.getString("session", null);
    }

    /**
     * 检测模拟器
     */
    public static boolean isEmulator(Context context) {
        boolean result = false;
        try {
            // Checks manufacturer, model, hardware, fingerprint, product, board, brand and device
            // strings; the first match short-circuits the rest.
            result = Build.MANUFACTURER.contains("Genymotion")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || "goldfish".equals(Build.HARDWARE)
                    || "vbox86".equals(Build.HARDWARE)
                    || Build.HARDWARE.toLowerCase().contains("nox")
                    || Build.FINGERPRINT.startsWith("generic")
                    || "sdk".equals(Build.PRODUCT)
                    || "google_sdk".equals(Build.PRODUCT)
                    || "sdk_x86".equals(Build.PRODUCT)
                    || "vbox86p".equals(Build.PRODUCT)
                    || Build.PRODUCT.toLowerCase().contains("nox")
                    || Build.BOARD.toLowerCase().contains("nox")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            if (result) {
                return true;
            }

            // Only reached when every Build check was false, so result is false here and the |=
            // acts as a plain assignment.
            result |= isBlueStacks() || DeviceInfoUtils.isEmulator(context);
            if (result) {
                return true;
            }

            return false;
        } catch (Exception e) {
            // result is assigned only when an expression finishes, and the true cases return at
            // once, so any exception here yields false.
            return result;
        }
    }

    /**
     * Returns true as soon as one path exists; an empty list yields false.
     */
    static boolean checkFilesExist(ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlueStacks() {
        ArrayList<String> bsPathList = new ArrayList<>();
        bsPathList.add("/mnt/windows/BstSharedFolder");
        // A single path is probed, so the result is true only when that shared folder exists.
        return checkFilesExist(bsPathList);
    }
}
