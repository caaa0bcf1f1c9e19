/*
 * Builds JSON request bodies for the SDK's server calls and sends them with OkhttpRequest.post,
 * one static method per endpoint, each taking its URL from a HostFuse constant and passing the
 * result to the caller's IRequestCallback. Every body carries a "common" object from the base
 * class: getCommon in most methods, getCommonWithoutDeviceInfo in initHost and getPkgCommon in
 * registerByAccount. initHost first fetches a domain config and stores the sdk and pay hosts in
 * HostFuse, then posts to the domain endpoint. setPlatDeviceId saves a server-issued device id to
 * a cache file and to ParamMap. getPayPageUrl sends nothing; it returns a URL whose query holds
 * the body encrypted with a random AES key, plus that key encrypted with RSA.
 */
package cn.evtelix.network;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.CoreVersion;
import cn.evtelix.gamesdk.base.entity.FuseBackLoginInfo;
import cn.evtelix.gamesdk.base.entity.GameChargeInfo;
import cn.evtelix.gamesdk.base.entity.GameRoleInfo;
import cn.evtelix.gamesdk.base.entity.GameUserBehaviorStatsEvent;
import cn.evtelix.gamesdk.base.entity.PackageInfo;
import cn.evtelix.gamesdk.base.entity.ResultInfo;
import cn.evtelix.gamesdk.base.inter.IRequestCallback;
import cn.evtelix.gamesdk.base.utils.CacheFileUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.network.base.OkhttpRequest;
import cn.evtelix.network.base.RequestBase;
import cn.evtelix.network.model.ParamMap;
import cn.evtelix.network.url.HostFuse;
import cn.evtelix.support.JsonUtils;
import cn.evtelix.support.StrUtils;
import cn.evtelix.support.encryption.aes.AesUtils;
import cn.evtelix.support.encryption.rsa.RsaUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求相关处理
 */
public class RequestFuse extends RequestBase {

    /**
     * Only hands the context to the base class's initBase; it keeps no state of its own.
     */
    public static void init(Context context) {
        initBase(context);
    }

    /**
     * init host
     *
     * @param callback
     */
    public static void initHost(Context context, IRequestCallback callback) {
        // On failure the SDK falls back to the default host. On failure and on any response the
        // domain request is posted and callback receives its result.
        String ossDomainUrl = HostFuse.getOssDomainUrl(context);
        Logger.i("ossDomainUrl:" + ossDomainUrl);
        // Uses the plain client and a hand-built request instead of OkhttpRequest.post, because
        // this fetch is a GET (the builder's default method) and its raw body must be parsed here.
        OkHttpClient client = OkhttpRequest.getNormalOkHttpClient();
        Request request = new Request.Builder()
                .url(ossDomainUrl)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .build();
        Call call = client.newCall(request);
        // enqueue is asynchronous, so initHost returns before any host is set; both handlers below
        // run later on an OkHttp worker thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.i("ossDomainUrl e:" + e.getMessage());
                // The host is reset before the domain request below is built and posted.
                HostFuse.setDefaultHost(context);
                JSONObject jsonObject = new JSONObject();
                try {
                    // If put throws, the exception is only printed and the post still goes out
                    // with an empty object.
                    jsonObject.put("common", getCommonWithoutDeviceInfo(context));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                OkhttpRequest.post(HostFuse.BASIC_URL_DOMAIN, jsonObject, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                try {

                    // string() reads and consumes the whole body, so it can be read only once.
                    String json = responseBody.string();
                    Logger.i("ossDomainUrl body:" + json);
                    // TextUtils.isEmpty also covers null, so an empty body skips both setHost and
                    // setDefaultHost and leaves the host as it was.
                    if (json != null && !TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        // getString throws when a key is missing, which lands in the catch and
                        // restores the default host; for example {"sdk":"a"} with no "pay" key
                        // gives the default host, so both keys are needed for setHost.
                        String sdk = jsonObject.getString("sdk");
                        String pay = jsonObject.getString("pay");
                        HostFuse.setHost(context, sdk, pay);
                    }
                } catch (Exception e) {
                    Logger.e("domain json parse error:" + e.getMessage());
                    HostFuse.setDefaultHost(context);
                }
                // Runs after the parse whatever its outcome, so the domain request is sent once
                // per successful fetch.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("common", getCommonWithoutDeviceInfo(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                OkhttpRequest.post(HostFuse.BASIC_URL_DOMAIN, jsonObject, callback);
            }
        });
    }

    /**
     * Posts only the common parameters to the domain endpoint; if the response data has a
     * platDeviceId, it is saved before the callback runs.
     */
    public static void setPlatDeviceId(Context context, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_DOMAIN, jsonObject, responseInfo -> {
            // Starts as the server's own result, so the caller sees the server's code and msg
            // unless a later step fails.
            ResultInfo resultInfo = responseInfo;
            JSONObject resJson;
            try {
                // responseInfo.data must be a JSON object string; null or any other text lands in
                // the catch.
                resJson = new JSONObject(responseInfo.data);
            } catch (Exception e) {
                // 响应无法解析时回调一个新的失败结果
                resultInfo = new ResultInfo();
                // A parse failure replaces the server result with a new one carrying code -1 and
                // the exception text.
                resultInfo.code = -1;
                resultInfo.msg = e.getMessage();
                callback.onResponse(resultInfo);
                return;
            }
            try {
                // Without the key nothing is stored and the server result passes through
                // unchanged.
                if (JsonUtils.hasJsonKey(resJson, "platDeviceId")) {
                    String platDeviceId = resJson.getString("platDeviceId");
                    // The file is written before the ParamMap entries, so a failure while writing
                    // skips both puts.
                    CacheFileUtils.createPlatDeviceIdFile(context, platDeviceId);
                    // 更新 paramMap
                    ParamMap.put("plat_device_id2", platDeviceId);
                    ParamMap.put("plat_device_id", platDeviceId);
                }
            } catch (Exception e) {
                // Here the server's ResultInfo object itself is changed in place, so its code
                // becomes -1 while its data stays as received.
                resultInfo.code = -1;
                resultInfo.msg = e.getMessage();
            }
            // The lambda calls callback exactly once on each path: after the early return above,
            // or here.
            callback.onResponse(resultInfo);
        });
    }

    /**
     * 初始化
     *
     * @param extChannel 其他渠道的请求参数
     * @param callback
     */
    public static void initSdk(Context context, JSONObject extChannel, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // A null extChannel is sent as an empty string, so ext_channel is always present in
            // the body.
            if (extChannel == null) {
                jsonObject.put("ext_channel", "");
            } else {
                jsonObject.put("ext_channel", extChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_INIT_SDK, jsonObject, callback);
    }

    /**
     * 用户登录校验
     *
     * @param callback
     */
    public static void userLoginVerify(Context context, JSONObject extChannel, IRequestCallback callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // Same rule as initSdk: null becomes "" so the server always receives ext_channel.
            if (extChannel == null) {
                jsonObject.put("ext_channel", "");
            } else {
                jsonObject.put("ext_channel", extChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_UNION_LOGIN, jsonObject, callback);
    }

    /**
     * 创建订单
     *
     * @param chargeInfo 计费参数
     * @param bagAid     渠道ID
     * @param callback
     */
    public static void createOrder(Context context, GameChargeInfo chargeInfo, String bagAid,
                                   IRequestCallback callback) {
        // The body starts from the charge fields built by assemblePayParams; common and bag_aid
        // are added on top.
        JSONObject jsonObject = assemblePayParams(chargeInfo);
        try {
            // put replaces any key of the same name that assemblePayParams may already have set.
            jsonObject.put("common", getCommon());
            jsonObject.put("bag_aid", bagAid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_CREATE_ORDER, jsonObject, callback);
    }

    /**
     * 获取渠道配置
     *
     * @param callback
     */
    public static void getChannelConfig(Context context, IRequestCallback callback) {
        // The body holds nothing but the common parameters.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_GET_CHANNEL_CONFIG, jsonObject, callback);
    }

    /**
     * 广告配置
     *
     * @param callback
     */
    public static void getAdChannelConfig(Context context, IRequestCallback callback) {
        // Same body as getChannelConfig; only the target URL differs.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_GET_AD_CHANNEL_CONFIG, jsonObject, callback);
    }

    /**
     * 广告可用性埋点
     *
     * @param context
     * @param action   用户行为
     * @param adType   广告类型
     * @param adChannel 广告渠道
     * @param adCode     广告位ID
     * @param roleId     角色ID
     * @param roleName   角色名称
     * @param roleLevel  角色等级
     * @param userId     用户ID
     * @param serverId   服务器ID
     * @param extra1
     * @param extra2
     * @param extra3
     * @param callback
     */
    public static void adLog(Context context, String action, int adType, int adChannel, String adCode, String roleId, String roleName, String roleLevel, String userId, String serverId, String extra1, String extra2, String extra3, IRequestCallback callback) {
        // Only the listed fields are put into the body, next to common.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("action", action);
            jsonObject.put("ad_type", adType);
            jsonObject.put("ad_channel", adChannel);
            jsonObject.put("ad_code", adCode);
            jsonObject.put("role_id", roleId);
            jsonObject.put("role_name", roleName);
            jsonObject.put("role_level", roleLevel);
            // device_type is always sent as 1, whatever the arguments.
            jsonObject.put("device_type", 1);
            jsonObject.put("user_id", userId);
            jsonObject.put("server_id", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_SDK_AD_LOG, jsonObject, callback);
    }

    /**
     * 广告开关信息
     *
     * @param context
     * @param callback
     */
    public static void adSwitchInfo(Context context, IRequestCallback callback) {
        // Like the other config calls, the body holds only the common parameters.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_SDK_AD_SWITCH_INFO, jsonObject, callback);
    }

    /**
     * 订单支付状态查询
     *
     * @param context  上下文
     * @param orderId  订单Id
     * @param callback 结果回调
     */
    public static void fetchOrderStatus(Context context, String orderId, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // With org.json, putting a null value removes the key, so a null orderId leaves
            // order_id out of the body.
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_ORDER_STATUS, jsonObject, callback);
    }

    /**
     * 提交角色数据
     *
     * @param roleInfo
     */
    public static void submitRoleData(Context context, GameRoleInfo roleInfo) {
        // Role fields come from assembleRoleParams, and common is added to the same object.
        JSONObject jsonObject = assembleRoleParams(roleInfo);
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callback is null, so callers get no result from this report.
        OkhttpRequest.post(HostFuse.BASIC_URL_SUBMIT_ROLE_DATA, jsonObject, null);
    }

    /**
     * 上报行为数据事件等
     *
     * @param context
     * @param e       行为数据
     */
    public static void submitUserBehaviorStatsEvent(Context context, GameUserBehaviorStatsEvent e) {
        try {
            Gson gson = new Gson();
            // Gson turns the event's fields into JSON (it skips null fields by default), and the
            // result is parsed into a JSONObject so that common can be added.
            JSONObject jsonObject = new JSONObject(gson.toJson(e));
            jsonObject.put("common", getCommon());
            // The post is inside the try here, so a JSON failure sends nothing, unlike the other
            // methods, which still post a partial body.
            OkhttpRequest.post(HostFuse.BASIC_URL_SUBMIT_EVENT, jsonObject, null);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 上报用户心跳数据
     *
     * @param intervalTime
     * @param userId
     * @param callback
     */
    public static void reportUserHeartBeat(Context context, int intervalTime, String userId,
                                           IRequestCallback callback) {
        // A null or empty userId returns early: nothing is posted and callback is never called.
        if (TextUtils.isEmpty(userId)) {
            Logger.e("reportUserHeartBeat userId is empty");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("interval_time", intervalTime);
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_USER_ONLINE_HEART, jsonObject, callback);
    }

    /**
     * 游戏实名认证
     *
     * @param userId
     * @param realName
     * @param idCard
     * @param pos
     * @param confirm
     * @param callback
     */
    public static void doRealName(Context context, String userId, String realName, String idCard, int pos, int confirm, IRequestCallback callback) {
        // pos and confirm are sent as integers, as given.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("user_id", userId);
            jsonObject.put("real_name", realName);
            jsonObject.put("id_card", idCard);
            jsonObject.put("pos", pos);
            jsonObject.put("confirm", confirm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_REAL_NAME, jsonObject, callback);
    }

    /**
     * type picks which params keys are read: 0 reads account and password, 1 reads phoneNumber and
     * verifyCode, 2 reads token, 3 reads uniqueId and accessToken. params must not be null for
     * types 0 to 3; other types never read it.
     */
    public static void verifyUserLogin(Context context, int type, HashMap<String, String> params, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        String loginUserName = "";
        String password = "";
        String phoneNumber = "";
        String verifyCode = "";
        String token = "";
        String uniqueId = "";
        String accessToken = "";
        // Fields not chosen by type keep "", so every body has the same shape; for example type 2
        // with token "t" sends account_login and phone_login with empty values, and a third_login
        // whose ids are empty.
        switch (type) {
            case 0:
                // A key missing from params yields null, and putting null drops that field from
                // its sub-object instead of sending "".
                loginUserName = params.get("account");
                password = params.get("password");
                break;
            case 1:
                phoneNumber = params.get("phoneNumber");
                verifyCode = params.get("verifyCode");
                break;
            case 2:
                token = params.get("token");
                break;
            case 3:
                uniqueId = params.get("uniqueId");
                accessToken = params.get("accessToken");
                break;
            default:
                // Any other type, such as 5, sends all login fields empty with that type.
                break;
        }
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("type", type);
            JSONObject account_login = new JSONObject();
            account_login.put("account", loginUserName);
            account_login.put("password", password);
            jsonObject.put("account_login", account_login);
            JSONObject phone_login = new JSONObject();
            phone_login.put("phone_number", phoneNumber);
            phone_login.put("verify_code", verifyCode);
            jsonObject.put("phone_login", phone_login);
            jsonObject.put("token", token);
            JSONObject third_login = new JSONObject();
            // option is the fixed value "onepass" for every type, including those that are not
            // third-party logins.
            third_login.put("option", "onepass");
            third_login.put("unique_id", uniqueId);
            third_login.put("access_token", accessToken);
            jsonObject.put("third_login", third_login);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_USER_LOGIN, jsonObject, callback);
    }

    public static void getVerifyCode(Context context, String phoneNumber, int pos, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // phoneNumber and pos are passed through unchanged; a null phoneNumber drops the
            // phone_number key.
            jsonObject.put("phone_number", phoneNumber);
            jsonObject.put("pos", pos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_GET_VERIFY_CODE, jsonObject, callback);
    }

    public static void getAccount(Context context, IRequestCallback callback) {
        // Only the common parameters are sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_GET_ACCOUNT, jsonObject, callback);
    }

    public static void registerByAccount(Context context, String account, String password, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses getPkgCommon(context) rather than getCommon, which is the only place this class
            // uses it.
            jsonObject.put("common", getPkgCommon(context));
            jsonObject.put("account", account);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_REGISTER, jsonObject, callback);
    }

    public static void modifyPassWord(Context context, String type, String phoneNumber, String verifyCode, String newPwd, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // type is a String here, while verifyUserLogin and bindPhone send it as an int.
            jsonObject.put("type", type);
            jsonObject.put("phone_number", phoneNumber);
            jsonObject.put("verify_code", verifyCode);
            jsonObject.put("new_pwd", newPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_FORGET_PWD, jsonObject, callback);
    }

    public static void userLoginOut(Context context, String token, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("token", token);
            // type is the fixed string "2", not an int.
            jsonObject.put("type", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_USER_LOGIN_OUT, jsonObject, callback);
    }

    public static void bindPhone(Context context, int type, String userId, String phoneNumber, String verifyCode, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            // type is sent as an int, next to the user and phone fields.
            jsonObject.put("type", type);
            jsonObject.put("user_id", userId);
            jsonObject.put("phone_number", phoneNumber);
            jsonObject.put("verify_code", verifyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_BIND_PHONE, jsonObject, callback);
    }

    public static void event(Context context, String eventName, String eventExtra, IRequestCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", getCommon());
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_extra", eventExtra);
            // user_id and bag_aid are read from the shared singletons at call time, so they
            // reflect the most recent login and package info.
            jsonObject.put("user_id", FuseBackLoginInfo.getInstance().userId);
            jsonObject.put("bag_aid", PackageInfo.getInstance().aid);
            jsonObject.put("sdk_version", CoreVersion.HL_VERSION_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkhttpRequest.post(HostFuse.BASIC_URL_EVENT, jsonObject, callback);
    }

    /**
     * Returns host followed by "p=<encrypted body>&ts=<encrypted key>". host is prefixed as is, so
     * it must already end with '?' or '&'; for a host ending in '?', the result is host +
     * "p=...&ts=...".
     */
    public static String getPayPageUrl(Context context, String orderId, String host) {
        // Stays empty if any step throws, so callers should treat "" as failure.
        String finalUrl = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // The millisecond timestamp only tags the log lines of this call.
            String tag = System.currentTimeMillis() + "";
            jsonObject.put("common", getCommon());
            jsonObject.put("order_id", orderId);
            // A new 16-character random key is made on each call, so every URL has a different p
            // value even for the same order.
            String aesKey = StrUtils.getRandomString(16);
            // The full body, common plus order_id, is AES-encrypted with that random key.
            String p = AesUtils.encrypt(aesKey, jsonObject.toString());
            // The AES key is RSA-encrypted with the public key and travels as ts, so only the
            // holder of the matching private key can recover it and decrypt p.
            String ts = RsaUtils.encryptByPublicKey(aesKey);
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("logTag").append(' ').append(tag).append(" : ");
            String logPrefix = logBuilder.toString();
            Logger.logHandler("\n请求地址 : " + host + "\n");
            Logger.logHandler("请求参数 : " + jsonObject.toString() + "\n");
            Logger.d("请求参数 : " + jsonObject.toString());
            // Both ciphertexts are URL-encoded so that reserved characters in them do not break
            // the query string.
            String urlParam = "p=" + URLEncoder.encode(p) + "&ts=" + URLEncoder.encode(ts);
            Logger.d(logPrefix + " pay url : " + host);
            finalUrl = host + urlParam;
            Logger.d(logPrefix + " url = " + finalUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalUrl;
    }

}
