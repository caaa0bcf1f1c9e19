/*
 * Parses the init response's configuration with Gson into agreement URLs, float-button settings
 * and registration settings. toBean never returns null. Missing objects stay null, and missing
 * ints inside a present object default to 0.
 */
package cn.evtelix.core.entity.api.init;

import android.text.TextUtils;

import cn.evtelix.core.utils.Logcat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * 初始化返回的 evtelix 配置：协议地址、悬浮球与注册开关
 */
public class InitBean {

    // 用户协议地址
    @SerializedName("service_agreement_url")
    public String serviceAgreementUrl;
    // 隐私政策地址
    @SerializedName("privacy_notice_url")
    public String privacyNoticeUrl;
    // 未成年人提醒页地址
    @SerializedName("juvenile_reminder_url")
    public String juvenileReminderUrl;
    @SerializedName("init_buoy")
    public InitBuoy initBuoy;
    @SerializedName("init_register")
    public InitRegister initRegister;

    /**
     * 悬浮球配置，is_show 非 0 时显示
     */
    public static class InitBuoy {
        /**
         * With "init_buoy":{} this stays 0, and FloatingCenterManager.onlyAttach then hides the
         * button; only a missing init_buoy object keeps the button shown.
         */
        public int is_show;
    }

    /**
     * 注册配置，auto_account 为 1 时注册页填入服务端生成的账号
     */
    public static class InitRegister {
        /**
         * A missing value reads as 0, which is treated as off.
         */
        public int auto_account;
    }

    /**
     * 无法解析时返回空配置 (各字段为 null)
     */
    public static InitBean toBean(String info) {
        // A null or empty string skips parsing; Gson also returns null for the text "null".
        InitBean bean = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                bean = new Gson().fromJson(info, InitBean.class);
            } catch (JsonParseException e) {
                Logcat.e("InitBean parse error: " + e.getMessage());
            }
        }
        // In each failure case the caller gets an empty bean, so it must null-check initBuoy and
        // initRegister but not the bean.
        return bean != null ? bean : new InitBean();
    }
}
