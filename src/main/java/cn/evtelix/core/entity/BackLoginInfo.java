/*
 * Holds the result of the last account login in one shared instance whose public fields are
 * written by the login response. getBackCpInfo packs them into a JSON string for the fusion layer,
 * and reset returns every field to its empty default for logout.
 */
package cn.evtelix.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有账号登录结果 (进程内单例)，字段由登录接口返回写入
 */
public class BackLoginInfo {

    public String userId = "";
    public String token = "";
    // 1 已绑定手机
    public int isBind;
    public String phoneNumber = "";
    // 1 新注册用户
    public int isRegUser;
    // 登录使用的账号
    public String account = "";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final BackLoginInfo INSTANCE = new BackLoginInfo();

    public static BackLoginInfo getInstance() {
        return INSTANCE;
    }

    /**
     * 交给融合层的登录结果：token 用于联合登录校验，is_reg_user 标记新用户
     */
    public String getBackCpInfo() {
        // The keys are fixed: user_id, token, is_bind, is_reg_user, account, phoneNumber. An empty
        // instance yields empty strings and zeros.
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("token", token);
            json.put("is_bind", isBind);
            json.put("is_reg_user", isRegUser);
            json.put("account", account);
            json.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            // On a JSONException the keys added so far are still returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Strings go back to "" rather than null, so getBackCpInfo still writes every key after a
     * logout.
     */
    public void reset() {
        userId = "";
        token = "";
        isBind = 0;
        phoneNumber = "";
        isRegUser = 0;
        account = "";
    }
}
