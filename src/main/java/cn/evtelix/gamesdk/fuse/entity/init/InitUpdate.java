/*
 * Gson parse of the update config into ids, title, HTML notes, package url and the is_update and
 * model flags; empty or malformed input gives null. Int flags missing from the JSON stay 0, so a
 * missing is_update reads as no update needed.
 */
package cn.evtelix.gamesdk.fuse.entity.init;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 更新配置 (union.init_update)
 */
public class InitUpdate {

    public String update_id;
    public String title;
    // 更新说明 (html)
    public String content;
    // 安装包下载地址
    public String url;
    // 1 需要更新
    public int is_update;
    // 1 强制更新，2 可跳过
    public int model;

    /**
     * 空串或无法解析时返回 null
     */
    public static InitUpdate toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, InitUpdate.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
