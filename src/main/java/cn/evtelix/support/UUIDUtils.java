/*
 * Returns a per-install identifier: a random UUID created on the first call and stored in private
 * SharedPreferences, then read back on every later call.
 */
package cn.evtelix.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机安装唯一标识：首次生成后保存，之后一直返回同一个值
 */
public class UUIDUtils {

    private static final String SP_NAME = "evtelix_uuid";
    private static final String KEY = "uuid";

    /**
     * synchronized so two threads on the first call cannot store two different values; apply
     * writes to disk later, but the in-memory preferences hold the value at once.
     */
    public static synchronized String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY, uuid).apply();
        }
        return uuid;
    }
}
