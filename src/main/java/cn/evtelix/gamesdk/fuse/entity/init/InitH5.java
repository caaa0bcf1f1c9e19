/*
 * Gson parse of the H5 config into an InitH5 that declares no fields, so a non-null result only
 * marks that a parsable config arrived; empty or malformed input gives null.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * H5 配置 (union.init_h5)；SDK 只记录其是否下发
 */
public class InitH5 {

    /**
     * 空串或无法解析时返回 null
     */
    public static InitH5 toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, InitH5.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
