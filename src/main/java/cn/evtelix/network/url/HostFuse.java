/*
 * Holds the SDK and payment base hosts and derives the endpoint URLs from them as public static
 * strings. setDefaultHost or setHost first picks the two hosts; initBasicUrl may then replace both
 * with locally configured ones when the debug host mode is inner; setUrl then rebuilds the
 * endpoint fields from the resulting hosts. setUrl runs only from setDefaultHost and setHost.
 * getChannelNotifyUrl and getOssDomainUrl fill templates by plain text replacement, using the
 * current pay host and the configured domain.
 */
package cn.evtelix.network.url;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.gamesdk.base.utils.DebugConfigUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;

public class HostFuse {

    /**
     * Current SDK host: setDefaultHost resets it from FUSE_HOST_RELEASE, and setHost or inner
     * debug mode overwrite it.
     */
    public static String FUSE_HOST = "https://sdk.gamesdk.example";
    public static String FUSE_HOST_RELEASE = "https://sdk.gamesdk.example";

    //    OSS_DOMAIN_URL
    public static String OSS_DOMAIN_URL = "https://oss.gamesdk.example/domain/{domain}.json";

    /**
     * Current payment host, used for the order endpoints and the channel notify URL.
     */
    public static String FUSE_PAY = "https://pay.gamesdk.example";
    public static String FUSE_PAY_RELEASE = "https://pay.gamesdk.example";

    /**
     * getChannelNotifyUrl swaps these placeholders, so their text must match its replace calls
     * exactly, including the case in {payUrL}.
     */
    public static String CHANNEL_NOTIFY_URL = "{payUrL}/cash/v1/channel/notify/{gameSize}/{channelAlias}/{channelId}";

    //SDK域名, 直连域名，通过直连域名解析出走正常的域名
    public static String BASIC_URL_DOMAIN;
    //初始化接口地址
    public static String BASIC_URL_INIT_SDK;

    //用户登录
    public static String BASIC_URL_USER_LOGIN;

    //游戏启动获取后台账号密码
    public static String BASIC_URL_GET_ACCOUNT;

    //获取验证码接口
    public static String BASIC_URL_GET_VERIFY_CODE;

    //注册接口
    public static String BASIC_URL_REGISTER;
    //忘记密码接口
    public static String BASIC_URL_FORGET_PWD;

    //统一登录接口地址
    public static String BASIC_URL_UNION_LOGIN;
    //下单
    public static String BASIC_URL_CREATE_ORDER;
    //订单状态
    public static String BASIC_URL_ORDER_STATUS;
    //提交角色信息地址
    public static String BASIC_URL_SUBMIT_ROLE;
    //事件上报
    public static String BASIC_URL_EVENT;
    //实名认证
    public static String BASIC_URL_REAL_NAME;
    ////绑定手机号码
    public static String BASIC_URL_BIND_PHONE;

    //用户心跳
    public static String BASIC_URL_USER_HEART;
    //用户在线心跳
    public static String BASIC_URL_USER_ONLINE_HEART;
    //提交角色信息地址
    public static String BASIC_URL_SUBMIT_ROLE_DATA;
    //事件上报
    public static String BASIC_URL_SUBMIT_EVENT;

    //退出登录
    public static String BASIC_URL_USER_LOGIN_OUT;


    //获取渠道配置
    public static String BASIC_URL_GET_CHANNEL_CONFIG;

    //上传广告数据
    public static String BASIC_URL_SDK_AD_LOG;

    //获取后台配置的开关信息
    public static String BASIC_URL_SDK_AD_SWITCH_INFO;

    //获取后台参数配置
    public static String BASIC_URL_GET_AD_CHANNEL_CONFIG;

    /**
     * Only the host mode inner changes anything. An empty mode is logged as release, and any other
     * value leaves both hosts as the caller set them. In inner mode the hosts passed to setHost
     * are discarded.
     */
    public static void initBasicUrl(Context context) {
        String hostMode = DebugConfigUtils.getInstance(context).getHostMode();

        Logger.i("当前环境是" + (TextUtils.isEmpty(hostMode) ? "正式" : hostMode));

        if (!TextUtils.isEmpty(hostMode)) {
            if (hostMode.equalsIgnoreCase("inner")) {
                //内部测试环境
                String localSdk = DebugConfigUtils.getInstance(context).getLocalSdk();
                String localPay = DebugConfigUtils.getInstance(context).getLocalPay();
                // The local values are used as they are, with no emptiness check.
                FUSE_HOST = localSdk;
                FUSE_PAY = localPay;
            }
        }
    }

    /**
     * Each endpoint is a string snapshot of the hosts at call time, so a later change to FUSE_HOST
     * or FUSE_PAY takes effect only when setUrl runs again.
     */
    private static void setUrl() {

        BASIC_URL_INIT_SDK = FUSE_HOST + "/union/v1/sdk/init";

        BASIC_URL_UNION_LOGIN = FUSE_HOST + "/union/v1/sdk/login";

        // Order creation and order query use the pay host, and the remaining endpoints here use
        // the SDK host.
        BASIC_URL_CREATE_ORDER = FUSE_PAY + "/cash/v1/channel/createOrder";

        BASIC_URL_ORDER_STATUS = FUSE_PAY + "/cash/v1/channel/query";

        BASIC_URL_USER_ONLINE_HEART = FUSE_HOST + "/union/v1/sdk/heartbeat";

        BASIC_URL_SUBMIT_ROLE_DATA = FUSE_HOST + "/union/v1/sdk/syncData";

        BASIC_URL_SUBMIT_EVENT = FUSE_HOST + "/union/v1/sdk/syncGameUserBehaviorStats";

        BASIC_URL_GET_CHANNEL_CONFIG = FUSE_HOST + "/plat/v1/sdk/channelConfig";

        BASIC_URL_SDK_AD_LOG = FUSE_HOST + "/plat/v2/ad/log";

        BASIC_URL_SDK_AD_SWITCH_INFO = FUSE_HOST + "/plat/v2/ad/adSwitchInfo";

        BASIC_URL_GET_AD_CHANNEL_CONFIG = FUSE_HOST + "/plat/v2/ad/adConfig";

        BASIC_URL_DOMAIN = FUSE_HOST + "/plat/v1/sdk/getDomain";

        BASIC_URL_USER_LOGIN = FUSE_HOST + "/plat/v1/sdk/login";

        BASIC_URL_GET_ACCOUNT = FUSE_HOST + "/plat/v1/sdk/getAccount";

        BASIC_URL_GET_VERIFY_CODE = FUSE_HOST + "/plat/v1/sdk/sendSmsMsg";

        BASIC_URL_REGISTER = FUSE_HOST + "/plat/v1/sdk/registerLogin";

        BASIC_URL_FORGET_PWD = FUSE_HOST + "/plat/v1/sdk/retrievePwd";

        BASIC_URL_SUBMIT_ROLE = FUSE_HOST + "/union/v1/sdk/syncData";

        BASIC_URL_SUBMIT_EVENT = FUSE_HOST + "/union/v1/sdk/syncGameUserBehaviorStats";

        BASIC_URL_REAL_NAME = FUSE_HOST + "/union/v1/sdk/realName";

        BASIC_URL_BIND_PHONE = FUSE_HOST + "/plat/v1/sdk/changeMobile";

        BASIC_URL_EVENT = FUSE_HOST + "/event/v1/log";

        BASIC_URL_USER_HEART = FUSE_HOST + "/union/v1/sdk/heartbeat";

        BASIC_URL_USER_LOGIN_OUT = FUSE_HOST + "/plat/v1/sdk/loginOut";
    }

    /**
     * Example with pay host P: getChannelNotifyUrl("s1", "x", 5) gives
     * P/cash/v1/channel/notify/s1/x/5. A null gameSite or channelAlias makes replace throw a
     * NullPointerException.
     */
    public static String getChannelNotifyUrl(String gameSite, String channelAlias, int channelId) {
        return CHANNEL_NOTIFY_URL
                .replace("{payUrL}", FUSE_PAY)
                .replace("{gameSize}", gameSite)
                .replace("{channelAlias}", channelAlias)
                .replace("{channelId}", String.valueOf(channelId));
    }

    /**
     * Restores the release hosts before the debug check runs, so inner mode still overrides them.
     */
    public static void setDefaultHost(Context context) {
        FUSE_HOST = FUSE_HOST_RELEASE;
        FUSE_PAY = FUSE_PAY_RELEASE;
        initBasicUrl(context);
        setUrl();
    }

    /**
     * The caller's hosts are applied first and may be replaced by inner mode before the URLs are
     * rebuilt.
     */
    public static void setHost(Context context, String sdkHost, String payHost) {
        FUSE_HOST = sdkHost;
        FUSE_PAY = payHost;
        initBasicUrl(context);
        setUrl();
    }

    /**
     * Uses a fixed domain name when the configured one is null or empty; a domain d yields
     * .../domain/d.json.
     */
    public static String getOssDomainUrl(Context context) {
        String domain = ParamsUtils.getDomain(context);
        if(domain == null || TextUtils.isEmpty(domain)){
            domain = "hihoulang";
        }
        return OSS_DOMAIN_URL
                .replace("{domain}", domain);
    }
}
