/*
 * Parses the channel ini from assets once into a map keyed "section.key" and answers later lookups
 * from memory. getInstance builds one instance lazily with double-checked locking on a volatile
 * field; only the Context from the first call is used.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 渠道配置：游戏 assets/evtelix/evtelix_channel.ini，ini 格式
 * <pre>
 * [VivoGroup]
 * vivo_appid=123456
 * </pre>
 * 以 ; 或 # 开头的行为注释。文件或配置项不存在时读到 ""。
 */
public class ClConfigUtils {

    public static final String CONFIG_PATH = "evtelix/evtelix_channel.ini";

    private static volatile ClConfigUtils instance;
    /** 键为 "节.键" */
    private final Map<String, String> values = new HashMap<>();

    private ClConfigUtils(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(CONFIG_PATH), StandardCharsets.UTF_8))) {
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                // A section header must be a whole trimmed line in brackets; keys that come before
                // any header go under the empty section, so "a=1" is stored as ".a".
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (eq > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    // Splits on the first '=', so "url=a=b" stores "a=b"; a repeated key in the
                    // same section overwrites the earlier value.
                    values.put(section + "." + line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged; entries parsed before the
            // failure are kept.
            Logger.i("no channel config " + CONFIG_PATH);
        }
    }

    public static ClConfigUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ClConfigUtils.class) {
                if (instance == null) {
                    instance = new ClConfigUtils(context);
                }
            }
        }
        return instance;
    }

    /** section 节下 key 的值，不存在时为 "" */
    public String readProperties(String section, String key) {
        String value = values.get(section + "." + key);
        return value != null ? value : "";
    }
}
