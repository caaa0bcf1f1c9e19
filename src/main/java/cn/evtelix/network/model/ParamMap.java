/*
 * Keeps one process-wide map of request parameters. init fills it from package config, an emulator
 * check, a cached device id and, when allowed, device and app details, and get reads values back
 * as strings. Non-empty values already present for gid, game_site, cid, form_id and aid survive a
 * later init, so values set through put or resetPackInfo win over config lookups. Device fields
 * are rewritten on each init until one runs with needDeviceInfo true; after that they stay as they
 * are. init is synchronized while get, put, containsKey and resetPackInfo are not.
 */
package cn.evtelix.network.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.CoreVersion;
import cn.evtelix.gamesdk.base.utils.CacheFileUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.base.utils.Utils;
import cn.evtelix.gamesdk.base.utils.permission.PermissionManager;
import cn.evtelix.support.AppUtils;
import cn.evtelix.support.DensityUtils;
import cn.evtelix.support.UUIDUtils;
import cn.evtelix.support.device.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {

    /**
     * Created lazily by init or put; while it is still null, get returns an empty string and
     * containsKey returns false.
     */
    private static Map<String,Object> paramMap;

    /**
     * Set only by an init call with needDeviceInfo true; once set, later init calls skip the whole
     * device block.
     */
    private static boolean isDefaultInit;

    /**
     * Read only while device fields are being written, to measure the screen; if it is still null
     * at that point, screen is recorded as 0x0.
     */
    public static Activity mActivity;

    public static synchronized void init(Context context , boolean needDeviceInfo) {
        Logger.d("ParamMap init ...");

        if(paramMap == null){
            paramMap= new HashMap<>();
        }


        // A non-empty existing value wins over the config lookup, e.g. after put("gid", 7),
        // get("gid") returns "7" and init keeps it.
        paramMap.put("gid", !TextUtils.isEmpty(get("gid")) ? get("gid"):
                ParamsUtils.getGid(context));

        paramMap.put("game_site",
                !TextUtils.isEmpty(get("game_site")) ?
                        get("game_site"):ParamsUtils.getGameSite(context));

        paramMap.put("cid", !TextUtils.isEmpty(get("cid")) ? get("cid"):
                ParamsUtils.getCid(context));
        paramMap.put("form_id", !TextUtils.isEmpty(get("form_id")) ? get("form_id"):
                ParamsUtils.getFormId(context));
        paramMap.put("aid", !TextUtils.isEmpty(get("aid")) ? get("aid"):
                ParamsUtils.getAid(context));

        if(Utils.isEmulator(context)) {
            paramMap.put("simulator","1");
        } else {
            paramMap.put("simulator","0");
        }
        // Both keys carry the same cached id, read again on every init.
        paramMap.put("plat_device_id2", CacheFileUtils.getPlatDeviceIdFile(context));
        paramMap.put("plat_device_id",  CacheFileUtils.getPlatDeviceIdFile(context));
        // device info is collected only once, after a call that was allowed to read it
        if(!isDefaultInit) {
            paramMap.put("operators", needDeviceInfo ? DeviceInfoUtils.getSimOperator(context):"");
            // imei needs both the flag and the phone-state permission; without either it is "0",
            // while the other device fields fall back to an empty string.
            paramMap.put("imei", needDeviceInfo && PermissionManager.getInstance().checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ?
                    DeviceInfoUtils.getImei(context):"0");
            paramMap.put("imsi", needDeviceInfo ? DeviceInfoUtils.getImsi(context):"");
            paramMap.put("device_id", needDeviceInfo  ? DeviceInfoUtils.getAndroidDeviceId(context):"");
            paramMap.put("serial_number", needDeviceInfo ? DeviceInfoUtils.getSerialNumber():"");
            paramMap.put("mac", needDeviceInfo  ? noneIfEmpty(DeviceInfoUtils.getMacAddress(context)):"");
            paramMap.put("uuid", needDeviceInfo ? UUIDUtils.getUUID(context):"");
            paramMap.put("nat", needDeviceInfo  ? DeviceInfoUtils.getNet(context):"");
            // Screen, OS, model and version fields are written whatever needDeviceInfo is, so an
            // earlier call with false still fills them.
            if(ParamMap.mActivity != null) {
                paramMap.put("screen", DensityUtils.getResolutionByFullScreen(ParamMap.mActivity));
            } else {
                paramMap.put("screen", "0x0");
            }
            paramMap.put("os", "android");
            paramMap.put("os_version", Build.VERSION.RELEASE);
            paramMap.put("model",  noneIfEmpty(DeviceInfoUtils.getModel()));
            paramMap.put("mfrs",  DeviceInfoUtils.getManufacturer());
            paramMap.put("mobile_brand", DeviceInfoUtils.getDeviceBrand());

            paramMap.put("server_version", CoreVersion.SERVER_VERSION);
            paramMap.put("client_version", CoreVersion.HL_VERSION_NAME);
            paramMap.put("game_version_code", AppUtils.getVersionCode(context));
            paramMap.put("game_version_name", AppUtils.getVersionName(context));

            // A call with false leaves the latch open, so a later call with true can replace the
            // blanks with real values.
            if(needDeviceInfo) {
                isDefaultInit = true;
            }

        } else {
            Logger.i("get deviceInfo early");
        }

    }

    private static String noneIfEmpty(String str) {
        return TextUtils.isEmpty(str) ? "none" : str;
    }

    /**
     * Returns an empty string for a missing map, a missing key or a null value, and String.valueOf
     * otherwise, so an Integer cid of 3 reads as "3".
     */
    public static String get(String key) {
        if(paramMap == null){
            return "";
        }
        if (paramMap.containsKey(key)) {
            Object value = paramMap.get(key);
            if (value == null) {
                Logger.e("getKey " + key + " is null");
                return "";
            } else {
                return String.valueOf(value);
            }
        }
        return "";
    }

    /**
     * Stores cid and formId as Integers rather than the Strings that init writes, and get still
     * returns their text; before the map exists the call changes nothing.
     */
    public static void resetPackInfo(int cid,int formId,String aid){
        if(paramMap != null){
            paramMap.put("form_id", formId);
            paramMap.put("cid", cid);
            paramMap.put("aid", aid);
        }
    }

    public static boolean containsKey(String key){
        if(paramMap == null){
            return false;
        }
        return paramMap.containsKey(key);
    }

    public static void put(String key,Object value){
        if(paramMap == null){
            paramMap = new HashMap<>();
        }
        paramMap.put(key,value);
    }
}
