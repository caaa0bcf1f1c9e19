/*
 * Holds the saved login session as four strings, each defaulting to "" and never null after reset.
 * toJSONObject writes all four fields, the password included. toString shows only userId and
 * username.
 */
package cn.evtelix.core.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地保存的登录会话；字段名即 Gson 与本地用户文件的键
 */
public class Session {

    private String userId = "";
    private String username = "";
    private String token = "";
    private String password = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The password can be set and saved through toJSONObject but has no getter.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * This clears the values in place, so holders of this object see the empty session.
     */
    public void reset() {
        userId = "";
        username = "";
        token = "";
        password = "";
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("username", username);
            json.put("token", token);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // Leaves out token and password, so the session can be logged without them.
        return "Session{userId='" + userId + "', username='" + username + "'}";
    }
}
