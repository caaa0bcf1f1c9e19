/*
 * Getters keep no state of their own, and each one except getOWNDebug reads through
 * PropertiesUtils on every call. The three int getters parse with Integer.parseInt and use -1 for
 * an empty value. The boolean getters that read the file use different rules: "1" for
 * isOfflineGame, and Boolean.parseBoolean for getOneLogin and getHasSplashFlag. getHasSplashFlag
 * and getOWNDebug skip the null-context check.
 */
package cn.evtelix.gamesdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.evtelix.support.PropertiesUtils;
import cn.evtelix.support.jarvis.OwnDebugUtils;

/**
 * Reads keys from evtelix_game.properties through PropertiesUtils. Most getters return a default
 * ("", -1 or false) for a null context without reading the file.
 */
public class ParamsUtils {

    /**
     * These are the file name and key names passed to PropertiesUtils, so changing a value here
     * changes which property is read.
     */
    public static final String CONFIG_NAME = "evtelix_game.properties";
    public static final String HL_GAME_SITE = "HL_GAME_SITE";

    public static final String HL_GID = "HL_GID";
    public static final String HL_AID = "HL_AID";
    public static final String HL_MATERIAL_ID = "HL_MATERIAL_ID";
    public static final String IS_OFFLINE_GAME = "IS_OFFLINE_GAME";

    public static final String HL_DOMAIN = "HL_DOMAIN";
    public static final String HL_PAY_CENTER = "HL_PAY_CENTER";
    public static final String HL_FORM_ID = "HL_FORM_ID";
    public static final String HL_FORM_GROUP_ID = "HL_FORM_GROUP_ID";
    public static final String HL_HAS_SPLASH = "HL_HAS_SPLASH";


    public static final String HL_ONE_LOGIN = "HL_ONE_LOGIN";
    public static final String HL_CID = "HL_CID";

    /**
     * Returns what PropertiesUtils gives for the key without parsing it; the other String getters
     * below follow the same pattern.
     */
    public static String getGameSite(Context context) {
        if (context == null) {
            Logger.e("getGameSite Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_GAME_SITE);
    }

    /**
     * 获取当前游戏的游戏id
     */
    public static String getGid(Context context) {
        if (context == null) {
            Logger.e("getGId Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_GID);
    }

    /**
     * 获取当前游戏的官方渠道id
     */
    public static String getAid(Context context) {
        if (context == null) {
            Logger.e("getAId Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_AID);
    }


    /**
     * 获取当前物料id
     */
    public static String getMaterialId(Context context) {
        if (context == null) {
            Logger.e("getAId Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_MATERIAL_ID);
    }

    /**
     * 是否是单机游戏
     */
    public static Boolean isOfflineGame(Context context) {
        // Returns a boxed Boolean that is true only when the trimmed value is exactly "1": " 1 "
        // gives true, while "true" or "01" gives false.
        if (context == null) {
            Logger.e("isOfflineGame Context is null");
            return false;
        }

        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, IS_OFFLINE_GAME);
        if (value == null || TextUtils.isEmpty(value)) {
            return false;
        } else {
            if (value.trim().equals("1")) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static String getDomain(Context context) {
        if (context == null) {
            Logger.e("getDomain Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_DOMAIN);
    }


    public static String getPayCenter(Context context) {
        if (context == null) {
            Logger.e("getPayCenter Context is null");
            return "";
        }
        return PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_PAY_CENTER);
    }


    /**
     * Parses the value without trimming it. "12" gives 12, while " 12" or "abc" throws
     * NumberFormatException, which is not caught here. A null context or an empty value gives -1.
     */
    public static int getFormId(Context context) {
        if (context == null) {
            Logger.e("getFormId context is null");
            return -1;
        }
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_FORM_ID);
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        } else {
            return -1;
        }
    }

    public static int getFormGroupId(Context context) {
        if (context == null) {
            Logger.e("getFormGroupId context is null");
            return -1;
        }
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_FORM_GROUP_ID);
        if (!TextUtils.isEmpty(value)) {
            // Same parsing rule as getFormId: an empty value gives -1 and non-numeric text throws.
            return Integer.parseInt(value);
        } else {
            return -1;
        }
    }

    /**
     * Boolean.parseBoolean accepts only "true" in any letter case, so "TRUE" gives true and "1" or
     * "yes" gives false.
     */
    public static boolean getOneLogin(Context context) {
        if (context == null) {
            Logger.e("getOneLogin context is null");
            return false;
        }
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_ONE_LOGIN);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        } else {
            return false;
        }
    }

    /**
     * 获取当前的渠道id
     */
    public static int getCid(Context context) {
        if (context == null) {
            Logger.e("getCid context is null");
            return -1;
        }
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_CID);
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        } else {
            return -1;
        }
    }

    /**
     * Unlike the getters above, this one passes the context to PropertiesUtils even when it is
     * null. A null value gives false, and any other text follows Boolean.parseBoolean.
     */
    public static boolean getHasSplashFlag(Context context) {
        String value = PropertiesUtils.getValue4Properties(context, CONFIG_NAME, HL_HAS_SPLASH);
        if (value != null) {
            return Boolean.parseBoolean(value);
        } else {
            return false;
        }
    }


    /**
     * Delegates to OwnDebugUtils and reads neither evtelix_game.properties nor any key defined
     * here.
     */
    public static boolean getOWNDebug(Context context) {
        return OwnDebugUtils.isOwnDebug(context);
    }

}
