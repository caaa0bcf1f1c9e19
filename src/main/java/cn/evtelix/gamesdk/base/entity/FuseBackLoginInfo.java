/*
 * Holds the login result as one process-wide object. getInstance creates it lazily under
 * double-checked locking, and setLoginInfo copies another object's fields into it. reset returns
 * fields to defaults, and toJsonString writes a subset of the fields as JSON. The fields are
 * public and mutable, so any code holding the instance can change them directly.
 */
package cn.evtelix.gamesdk.base.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseBackLoginInfo {
    /**
     * 登录参数
     */
    // 用户id
    public String userId = "";
    // token签名
    public String cpSign;
    // 防沉迷时间戳
    public String timeStamp;
    // 是否新用户
    public int isRegUser = 0;
    // 0未实名认证 1已实名认证
    public int hasRealName = 0;
    // 防沉迷状态
    public int antiStatus = 0;
    // 实名认证提示语
    public String realNameTips = "";
    // 防沉迷提示语
    public String antiTips = "";
    // 平台返回附加信息(渠道内字段，非标准字段)
    public String extChannelResp;
    // 小包渠道id
    public String aid;
    // formId
    public String formId;
    // usdk 新参数
    public String p8uid = "";
    // 是否是小程序给我们的登录状态
    public int fromWxGame = 0;


    /**
     * This field is volatile so that the double-checked locking in getInstance hands other threads
     * a fully built object.
     */
    private static volatile FuseBackLoginInfo mInstance = null;

    public static FuseBackLoginInfo getInstance() {
        if (mInstance == null) {
            synchronized (FuseBackLoginInfo.class) {
                if (mInstance == null) {
                    mInstance = new FuseBackLoginInfo();
                }
            }
        }

        return mInstance;
    }

    /**
     * Writes into the shared instance, not into this, whichever object it is called on; p8uid is
     * not copied and keeps its previous value.
     */
    public void setLoginInfo(FuseBackLoginInfo info) {
        this.getInstance().userId = info.userId;
        this.getInstance().timeStamp = info.timeStamp;
        this.getInstance().isRegUser = info.isRegUser;
        this.getInstance().hasRealName = info.hasRealName;
        this.getInstance().antiStatus = info.antiStatus;
        this.getInstance().realNameTips = info.realNameTips;
        this.getInstance().antiTips = info.antiTips;
        this.getInstance().extChannelResp = info.extChannelResp;
        this.getInstance().aid = info.aid;
        this.getInstance().formId = info.formId;
        this.getInstance().cpSign = info.cpSign;
        this.getInstance().fromWxGame = info.fromWxGame;
    }

    /**
     * Clears this object rather than the shared instance: timeStamp, cpSign, aid and formId become
     * empty strings, extChannelResp becomes null, and p8uid is left as it was.
     */
    public void reset() {
        this.userId = "";
        this.timeStamp = "";

        this.cpSign = "";

        this.isRegUser = 0;
        this.hasRealName = 0;
        this.antiStatus = 0;
        this.fromWxGame = 0;
        this.realNameTips = "";
        this.antiTips = "";
        this.extChannelResp = null;

        this.aid = "";
        this.formId = "";
    }

    /**
     * Example: userId "u1", cpSign "s", an empty p8uid and fromWxGame 0 give user_id "u1",
     * timestamp, cp_sign "s", token "s" and from_wx_game 0. With Android's JSONObject, putting a
     * null value removes the key, so a null timeStamp or cpSign is left out.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("timestamp", timeStamp);
            jsonObject.put("cp_sign", cpSign);
            jsonObject.put("token", cpSign);
            // TextUtils.isEmpty treats null as empty, so p8uid is written only when it has text.
            if (!TextUtils.isEmpty(p8uid)) {
                jsonObject.put("p8uid", p8uid);
            }

            jsonObject.put("from_wx_game", fromWxGame);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Lists the fields for logging, except p8uid.
     */
    @Override
    public String toString() {
        return "FuseBackLoginInfo{" +
                "userId='" + userId + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", isRegUser=" + isRegUser +
                ", hasRealName=" + hasRealName +
                ", antiStatus=" + antiStatus +
                ", realNameTips='" + realNameTips + '\'' +
                ", antiTips='" + antiTips + '\'' +
                ", extChannelResp='" + extChannelResp + '\'' +
                ", aid='" + aid + '\'' +
                ", formId='" + formId + '\'' +
                ", fromWxGame=" + fromWxGame +
                '}';
    }
}
