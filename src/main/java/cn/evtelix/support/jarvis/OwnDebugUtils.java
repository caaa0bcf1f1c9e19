/*
 * Reads the OWN_DEBUG key from evtelix_debug.properties through PropertiesUtils and turns it into
 * a flag, which Toast.toastDebugInfo uses to decide whether to show its messages.
 */
package cn.evtelix.support.jarvis;

import android.content.Context;

import cn.evtelix.support.PropertiesUtils;

/**
 * SDK 自身的调试开关：游戏 assets/evtelix/evtelix_debug.properties 中 OWN_DEBUG=true 时打开，
 * 文件或键不存在时关闭(正式环境)。
 */
public class OwnDebugUtils {

    public static final String CONFIG_NAME = "evtelix_debug.properties";
    public static final String OWN_DEBUG = "OWN_DEBUG";

    /**
     * Boolean.parseBoolean gives true only for "true", in any case; a null value, any other value
     * or a null context gives false.
     */
    public static boolean isOwnDebug(Context context) {
        return context != null
                && Boolean.parseBoolean(PropertiesUtils.getValue4Properties(context, CONFIG_NAME, OWN_DEBUG));
    }
}
