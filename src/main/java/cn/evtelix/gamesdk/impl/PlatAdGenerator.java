/*
 * Turns an ad platform id into an IAd instance by loading a class by its fully qualified name at
 * runtime, so a platform module only needs to be present in the build to be used. getAd(Context,
 * int) maps the id to a class name and a log tag, then passes both to getAd(String, String), which
 * does the reflective load. Both methods return null on failure, so every result needs a null
 * check.
 */
package cn.evtelix.gamesdk.impl;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.PlatAdMap;
import cn.evtelix.gamesdk.base.inter.IAd;
import cn.evtelix.gamesdk.base.utils.Logger;

public class PlatAdGenerator {

    /**
     * Returns null for an id with no case, and also when the named class cannot be loaded or
     * built; the caller cannot tell these two outcomes apart.
     */
    public static IAd getAd(Context context, int id) {
        IAd ad;
        switch (id) {
            case PlatAdMap.GDT: {
                Logger.i("getAd gdt");
                ad = getAd("cn.evtelix.channel.ad.gdt.FuseAdGdt", "gdt");
                break;
            }
            case PlatAdMap.CSJ: {
                Logger.i("getAd csj");
                ad = getAd("cn.evtelix.channel.ad.csj.FuseAdCsj", "csj");
                break;
            }
            case PlatAdMap.Huawei: {
                Logger.i("getAd huawei");
                ad = getAd("cn.evtelix.channel.huawei.ad.FuseAdHuawei", "huawei");
                break;
            }
            case PlatAdMap.Honor: {
                Logger.i("getAd honor");
                ad = getAd("cn.evtelix.channel.honor.ad.FuseAdHonor", "huawei");
                break;
            }
            case PlatAdMap.Vivo: {
                Logger.i("getAd vivo");
                ad = getAd("cn.evtelix.channel.vivo.ad.FuseAdVivo", "vivo");
                break;
            }
            case PlatAdMap.Oppo: {
                Logger.i("getAd oppo");
                ad = getAd("cn.evtelix.channel.oppo.ad.FuseAdOppo", "oppo");
                break;
            }
            case PlatAdMap.MI: {
                ad = getAd("cn.evtelix.channel.xiaomi.ad.FuseAdXiaomi", "xiaomi");
                break;
            }
            case PlatAdMap.UC: {
                Logger.i("getAd uc");
                ad = getAd("cn.evtelix.channel.uc.ad.FuseAdUc", "uc");
                break;
            }
            case PlatAdMap.M4399: {
                Logger.i("getAd 4399");
                ad = getAd("cn.evtelix.channel.m4399.ad.FuseAdM4399", "4399");
                break;
            }
            default:
                return null;
        }
        return ad;
    }

    /**
     * The class needs a public no-argument constructor. A class that loads but does not implement
     * IAd fails the cast with a ClassCastException, which the RuntimeException branch catches, so
     * that case also yields null. The tag only prefixes the log line and does not affect which
     * class is loaded.
     */
    public static IAd getAd(String className, String tag) {
        try {
            Class<?> clazz = Class.forName(className);
            return (IAd) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            Logger.e(tag + " getAd ClassNotFoundException " + e.getMessage());
        } catch (RuntimeException e) {
            Logger.e(tag + " getAd  RuntimeException " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e(tag + " getAd IllegalAccessException " + e.getMessage());
        } catch (InstantiationException e) {
            Logger.e(tag + "  getAd InstantiationException " + e.getMessage());
        }
        return null;
    }

}
