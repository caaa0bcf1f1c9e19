/*
 * Tests that a JSONObject holds a key with a non-null value; JSONObject.NULL counts as absent, and
 * a null object or key gives false.
 */
package cn.evtelix.support;

import org.json.JSONObject;

/**
 * JSON 辅助
 */
public class JsonUtils {

    /** 对象含有该键且值不为 null */
    public static boolean hasJsonKey(JSONObject json, String key) {
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }
}
