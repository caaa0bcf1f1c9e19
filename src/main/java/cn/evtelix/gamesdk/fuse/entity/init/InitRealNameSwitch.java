/*
 * Gson parse of the real-name switch JSON into three int flags; empty or malformed input gives
 * null. A flag missing from the JSON stays 0, so an absent model reads as a dialog that cannot be
 * closed.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 实名开关 (union.real_name_switch)
 */
public class InitRealNameSwitch {

    // 1 登录后未实名则弹实名框
    public int login;
    // 0 实名框不可关闭
    public int model;
    // 1 未实名不能充值，先弹实名框
    public int pay;

    /**
     * 空串或无法解析时返回 null
     */
    public static InitRealNameSwitch toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, InitRealNameSwitch.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
