/*
 * Gson parse of the notice config into a field-less InitNotice, so a non-null result only records
 * that a parsable notice was sent; empty or malformed input gives null.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 初始化公告配置 (union.init_notice)；SDK 只记录其是否下发
 */
public class InitNotice {

    /**
     * 空串或无法解析时返回 null
     */
    public static InitNotice toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, InitNotice.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
