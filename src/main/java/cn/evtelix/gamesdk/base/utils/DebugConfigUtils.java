/*
 * Reads three debug keys from the properties asset once, in the constructor, and keeps them as
 * final strings. The singleton is built lazily from the first Context, so later edits to the file
 * are not picked up by an instance that already exists.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;

import cn.evtelix.support.PropertiesUtils;

/**
 * 调试环境配置：游戏 assets/evtelix/evtelix_debug.properties 中的
 * HOST_MODE(inner 表示使用下面的内部地址)、LOCAL_SDK、LOCAL_PAY。
 * 文件或键不存在时为 ""，即正式环境。
 */
public class DebugConfigUtils {

    public static final String CONFIG_NAME = "evtelix_debug.properties";

    private static volatile DebugConfigUtils instance;
    private final String hostMode;
    private final String localSdk;
    private final String localPay;

    private DebugConfigUtils(Context context) {
        hostMode = read(context, "HOST_MODE");
        localSdk = read(context, "LOCAL_SDK");
        localPay = read(context, "LOCAL_PAY");
    }

    private static String read(Context context, String key) {
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, key);
        // A null from PropertiesUtils becomes "", so the getters never return null.
        return value != null ? value : "";
    }

    public static DebugConfigUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (DebugConfigUtils.class) {
                if (instance == null) {
                    instance = new DebugConfigUtils(context);
                }
            }
        }
        return instance;
    }

    public String getHostMode() {
        return hostMode;
    }

    public String getLocalSdk() {
        return localSdk;
    }

    public String getLocalPay() {
        return localPay;
    }
}
