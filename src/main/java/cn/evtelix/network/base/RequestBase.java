/*
 * Builds the JSON pieces that request bodies are made of: a common object with biz, vers, device
 * and an optional oppo section filled from ParamMap, and flat objects from a charge or a role
 * report. getCommon and getPkgCommon read mContext, so initBase must run before them, while
 * getCommonWithoutDeviceInfo takes its context as an argument. Device labels come from the shared
 * devicesInfo, which setDevicesInfo can replace. Form id and aid prefer the values held by
 * FuseBackLoginInfo and fall back to ParamMap when those are empty.
 */
package cn.evtelix.network.base;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.entity.DevicesInfo;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.PackageInfo;
import cn.evtelix.network.model.ParamMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础模板
 */
public class RequestBase {
    /**
     * Context used by getCommon for ParamMap.init and package_name; it stays null until initBase
     * runs.
     */
    protected static Context mContext;
    /**
     * Starts as an empty DevicesInfo so labels can be read before setDevicesInfo is called;
     * setting it to null makes both builders send empty label strings.
     */
    protected static DevicesInfo devicesInfo = new DevicesInfo();

    public static void setDevicesInfo(DevicesInfo devicesInfo) {
        RequestBase.devicesInfo = devicesInfo;
    }

    /**
     * 初始化
     */
    protected static void initBase(Context context) {
        mContext = context;
    }

    /**
     * 公共参数封装 包括biz、vers、使用包信息、oppo、设备号
     */
    public static JSONObject getPkgCommon(Context context) {
        //参数解析初始化
        ParamMap.init(context, true);
        // getCommon runs ParamMap.init again with mContext rather than this argument, so initBase
        // must still have been called for this to work.
        JSONObject commonJson = getCommon();
        try {
            // The three PackageInfo values overwrite those getCommon wrote into biz; if biz is
            // absent because building stopped on a JSONException, the object is returned without
            // them.
            JSONObject bizJson = commonJson.optJSONObject("biz");
            if (bizJson != null) {
                bizJson.put("cid", PackageInfo.getInstance().channelId);
                bizJson.put("form_id", PackageInfo.getInstance().formId);
                bizJson.put("aid", PackageInfo.getInstance().aid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commonJson;
    }

    /**
     * 公共参数封装 包括biz、vers、oppo、device
     */
    protected static JSONObject getCommonWithoutDeviceInfo(Context context) {
        //参数解析数据初始化不转化设备信息
        ParamMap.init(context, false);
        // Same sections and keys as getCommon, but read after ParamMap.init with false and from
        // the given context instead of mContext.
        JSONObject jsonObjectCommon = new JSONObject();
        try {
            //封装biz参数
            JSONObject bizJson = new JSONObject();
            bizJson.put("gid", ParamMap.get("gid"));
            bizJson.put("game_site", ParamMap.get("game_site"));
            bizJson.put("cid", ParamMap.get("cid"));
            String formId = FuseBackLoginInfo.getInstance().formId;
            // An empty or null form id from FuseBackLoginInfo falls back to ParamMap: formId ""
            // sends ParamMap's form_id, formId "7" sends "7". aid below follows the same rule.
            bizJson.put("form_id", TextUtils.isEmpty(formId) ? ParamMap.get("form_id") : formId);
            String aid = FuseBackLoginInfo.getInstance().aid;
            bizJson.put("aid", TextUtils.isEmpty(aid) ? ParamMap.get("aid") : aid);
            bizJson.put("package_name", context.getPackageName());
            bizJson.put("channel_alias", ParamMap.get("channel_alias"));
            bizJson.put("click_code", ParamMap.get("click_code"));
            bizJson.put("material_id", ParamMap.get("material_id"));
            bizJson.put("adv_id", ParamMap.get("adv_id"));
            // Each section is put into the result once finished, so a JSONException partway keeps
            // the earlier sections and drops the rest.
            jsonObjectCommon.put("biz", bizJson);

            //封装vers参数
            JSONObject versJson = new JSONObject();
            versJson.put("server_version", ParamMap.get("server_version"));
            versJson.put("client_version", ParamMap.get("client_version"));
            versJson.put("game_version_code", ParamMap.get("game_version_code"));
            versJson.put("game_version_name", ParamMap.get("game_version_name"));
            versJson.put("channel_version", ParamMap.get("channel_version"));
            jsonObjectCommon.put("vers", versJson);

            //封装device参数
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("operators", ParamMap.get("operators"));
            deviceJson.put("screen", ParamMap.get("screen"));
            deviceJson.put("simulator", ParamMap.get("simulator"));
            deviceJson.put("imei", ParamMap.get("imei"));
            deviceJson.put("imsi", ParamMap.get("imsi"));
            deviceJson.put("device_id", ParamMap.get("device_id"));
            deviceJson.put("plat_device_id2", ParamMap.get("plat_device_id2"));
            deviceJson.put("plat_device_id", ParamMap.get("plat_device_id"));
            deviceJson.put("serial_number", ParamMap.get("serial_number"));
            deviceJson.put("mac", ParamMap.get("mac"));
            deviceJson.put("uuid", ParamMap.get("uuid"));
            deviceJson.put("nat", ParamMap.get("nat"));
            deviceJson.put("os", ParamMap.get("os"));
            deviceJson.put("os_version", ParamMap.get("os_version"));
            deviceJson.put("model", ParamMap.get("model"));
            deviceJson.put("mfrs", ParamMap.get("mfrs"));
            deviceJson.put("mobile_brand", ParamMap.get("mobile_brand"));
            //封装OPPO渠道
            if (!TextUtils.isEmpty(ParamMap.get("oppo_channel")) && !TextUtils.isEmpty(ParamMap.get("oppo_ad_id"))) {
                JSONObject oppo = new JSONObject();
                oppo.put("channel", ParamMap.get("oppo_channel"));
                oppo.put("ad_id", ParamMap.get("oppo_ad_id"));
                jsonObjectCommon.put("oppo", oppo);
            }
            //封装设备标识
            JSONObject deviceLabel = new JSONObject();
            // udid is sent as an empty string in every case.
            deviceLabel.put("udid", "");
            if (devicesInfo != null) {
                deviceLabel.put("oaid", devicesInfo.oaid);
                deviceLabel.put("vaid", devicesInfo.vaid);
                deviceLabel.put("aaid", devicesInfo.aaid);
            } else {
                deviceLabel.put("oaid", "");
                deviceLabel.put("vaid", "");
                deviceLabel.put("aaid", "");
            }
            deviceJson.put("device_label", deviceLabel);
            jsonObjectCommon.put("device", deviceJson);
            // ext is an empty string, not an object.
            jsonObjectCommon.put("ext", "");
        } catch (JSONException e) {
            // The exception is printed and the partly filled object is still returned, never null.
            e.printStackTrace();
        }
        return jsonObjectCommon;
    }

    /**
     * 公共参数封装 包括biz、vers、oppo、device
     */
    protected static JSONObject getCommon() {
        //参数解析数据初始化
        ParamMap.init(mContext, true);
        // Reads mContext for ParamMap.init and package_name, so initBase must have run first.
        JSONObject jsonObjectCommon = new JSONObject();
        try {
            //封装biz参数
            JSONObject bizJson = new JSONObject();
            bizJson.put("gid", ParamMap.get("gid"));
            bizJson.put("game_site", ParamMap.get("game_site"));
            bizJson.put("cid", ParamMap.get("cid"));
            String formId = FuseBackLoginInfo.getInstance().formId;
            // An empty or null form id or aid from FuseBackLoginInfo falls back to ParamMap, as in
            // getCommonWithoutDeviceInfo.
            bizJson.put("form_id", TextUtils.isEmpty(formId) ? ParamMap.get("form_id") : formId);
            String aid = FuseBackLoginInfo.getInstance().aid;
            bizJson.put("aid", TextUtils.isEmpty(aid) ? ParamMap.get("aid") : aid);
            bizJson.put("package_name", mContext.getPackageName());
            bizJson.put("channel_alias", ParamMap.get("channel_alias"));
            bizJson.put("click_code", ParamMap.get("click_code"));
            bizJson.put("material_id", ParamMap.get("material_id"));
            bizJson.put("adv_id", ParamMap.get("adv_id"));
            jsonObjectCommon.put("biz", bizJson);

            //封装vers参数
            JSONObject versJson = new JSONObject();
            versJson.put("server_version", ParamMap.get("server_version"));
            versJson.put("client_version", ParamMap.get("client_version"));
            versJson.put("game_version_code", ParamMap.get("game_version_code"));
            versJson.put("game_version_name", ParamMap.get("game_version_name"));
            versJson.put("channel_version", ParamMap.get("channel_version"));
            jsonObjectCommon.put("vers", versJson);

            //封装OPPO渠道
            if (!TextUtils.isEmpty(ParamMap.get("oppo_channel")) && !TextUtils.isEmpty(ParamMap.get("oppo_ad_id"))) {
                JSONObject oppo = new JSONObject();
                oppo.put("channel", ParamMap.get("oppo_channel"));
                oppo.put("ad_id", ParamMap.get("oppo_ad_id"));
                jsonObjectCommon.put("oppo", oppo);
            }

            //封装device参数
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("operators", ParamMap.get("operators"));
            deviceJson.put("screen", ParamMap.get("screen"));
            deviceJson.put("simulator", ParamMap.get("simulator"));
            deviceJson.put("imei", ParamMap.get("imei"));
            deviceJson.put("imsi", ParamMap.get("imsi"));
            deviceJson.put("device_id", ParamMap.get("device_id"));
            deviceJson.put("plat_device_id2", ParamMap.get("plat_device_id2"));
            deviceJson.put("plat_device_id", ParamMap.get("plat_device_id"));
            deviceJson.put("serial_number", ParamMap.get("serial_number"));
            deviceJson.put("mac", ParamMap.get("mac"));
            deviceJson.put("uuid", ParamMap.get("uuid"));
            deviceJson.put("nat", ParamMap.get("nat"));
            deviceJson.put("os", ParamMap.get("os"));
            deviceJson.put("os_version", ParamMap.get("os_version"));
            deviceJson.put("model", ParamMap.get("model"));
            deviceJson.put("mfrs", ParamMap.get("mfrs"));
            deviceJson.put("mobile_brand", ParamMap.get("mobile_brand"));
            //封装设备标识
            JSONObject deviceLabel = new JSONObject();
            // udid is sent as an empty string in every case; the other labels come from
            // devicesInfo when it is set.
            deviceLabel.put("udid", "");
            if (devicesInfo != null) {
                deviceLabel.put("oaid", devicesInfo.oaid);
                deviceLabel.put("vaid", devicesInfo.vaid);
                deviceLabel.put("aaid", devicesInfo.aaid);
            } else {
                deviceLabel.put("oaid", "");
                deviceLabel.put("vaid", "");
                deviceLabel.put("aaid", "");
            }
            deviceJson.put("device_label", deviceLabel);
            jsonObjectCommon.put("device", deviceJson);
            jsonObjectCommon.put("ext", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectCommon;
    }

    /**
     * 封装数据
     */
    protected static JSONObject assemblePayParams(GameChargeInfo gameChargeInfo) {
        // A JSONException from any put is printed and the object filled up to that point is
        // returned.
        JSONObject jsonObjectPay = null;
        try {
            // 组装jsonObject
            jsonObjectPay = new JSONObject();
            // Keys are the server's snake_case names; with org.json, putting a null value removes
            // the key, so a null getter result leaves that field out.
            jsonObjectPay.put("ext_channel", gameChargeInfo.getExtChannel());
            jsonObjectPay.put("user_id", gameChargeInfo.getUserId());
            jsonObjectPay.put("server_id", gameChargeInfo.getServerId());
            jsonObjectPay.put("server_name", gameChargeInfo.getServerName());
            jsonObjectPay.put("role_name", gameChargeInfo.getRoleName());
            jsonObjectPay.put("role_id", gameChargeInfo.getRoleId());
            jsonObjectPay.put("role_level", gameChargeInfo.getRoleLevel());
            jsonObjectPay.put("role_vip_level", gameChargeInfo.getRoleVipLevel());
            jsonObjectPay.put("amount", gameChargeInfo.getAmount());
            jsonObjectPay.put("rate", gameChargeInfo.getRate());
            jsonObjectPay.put("product_id", gameChargeInfo.getProductId());
            jsonObjectPay.put("product_name", gameChargeInfo.getProductName());
            jsonObjectPay.put("product_desc", gameChargeInfo.getProductDesc());
            jsonObjectPay.put("cp_order_id", gameChargeInfo.getCpOrderId());
            jsonObjectPay.put("cp_notify_url", gameChargeInfo.getCpNotifyUrl());
            jsonObjectPay.put("cp_callback_info", gameChargeInfo.getCpCallbackInfo());
            jsonObjectPay.put("cp_sign", gameChargeInfo.getCpSign());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectPay;
    }

    /**
     * 封装数据
     */
    protected static JSONObject assembleRoleParams(GameRoleInfo gameRoleInfo) {
        // As in assemblePayParams, a failing put returns the object filled so far.
        JSONObject jsonObjectRole = null;
        try {
            // 组装jsonObjectRole
            jsonObjectRole = new JSONObject();
            // Keys follow the server's snake_case names, and a null getter result leaves that key
            // out of the object.
            jsonObjectRole.put("report_type", gameRoleInfo.getReportType());
            jsonObjectRole.put("user_id", gameRoleInfo.getUserId());
            jsonObjectRole.put("server_id", gameRoleInfo.getServerId());
            jsonObjectRole.put("server_name", gameRoleInfo.getServerName());
            jsonObjectRole.put("role_name", gameRoleInfo.getRoleName());
            jsonObjectRole.put("role_id", gameRoleInfo.getRoleId());
            jsonObjectRole.put("role_level", gameRoleInfo.getRoleLevel());
            jsonObjectRole.put("role_power", gameRoleInfo.getRolePower());
            jsonObjectRole.put("vip_level", gameRoleInfo.getVipLevel());
            jsonObjectRole.put("balance", gameRoleInfo.getBalance());
            jsonObjectRole.put("sign", gameRoleInfo.getSign());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObjectRole;
    }

}
