/*
 * Loads a properties file from the assets evtelix/ folder on every call and returns one trimmed
 * value; a missing or unreadable file acts as an empty configuration, so every lookup then returns
 * null.
 */
package cn.evtelix.support;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取游戏 assets/evtelix/ 下的 properties 配置
 */
public class PropertiesUtils {

    public static final String ASSETS_DIR = "evtelix/";

    /** 读取整个配置文件，文件不存在或读取失败时为空 */
    private static Properties load(Context context, String fileName) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream; reading through a UTF-8 reader keeps
        // non-Latin values intact, which Properties.load on a raw stream would read as ISO-8859-1.
        try (InputStream in = context.getAssets().open(ASSETS_DIR + fileName)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // 文件不存在即视为未配置
        }
        return properties;
    }

    /** 配置项的值(去掉首尾空白)，文件或键不存在时返回 null */
    public static String getValue4Properties(Context context, String fileName, String key) {
        // The file is re-read for each lookup; nothing is cached.
        String value = load(context, fileName).getProperty(key);
        return value != null ? value.trim() : null;
    }
}
