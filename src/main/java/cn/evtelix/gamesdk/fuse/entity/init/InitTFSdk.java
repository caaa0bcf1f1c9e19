/*
 * Gson parse of the ad SDK config into a field-less InitTFSdk, so a non-null result only shows
 * that a parsable config was sent; empty or malformed input gives null.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 投放 SDK 配置 (union.init_tf_sdk)；SDK 只记录其是否下发
 */
public class InitTFSdk {

    /**
     * 空串或无法解析时返回 null
     */
    public static InitTFSdk toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, InitTFSdk.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
