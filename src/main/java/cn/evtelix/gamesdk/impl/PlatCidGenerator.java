/*
 * Picks the platform SDK implementation for a channel id. Most ids map to a class name that
 * getIFuse loads by reflection, so only modules present in the build can run. P8 and any unlisted
 * id build an imported class directly and cannot fail. A listed id whose class is missing or
 * cannot be built yields null, so callers must handle a null IFuse.
 */
package cn.evtelix.gamesdk.impl;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.inter.IFuse;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkEvtelix;
import cn.evtelix.gamesdk.impl.sdk.FuseSdkPlay800;

/**
 * management package of different platforms
 */
public class PlatCidGenerator {

    /**
     * 根据渠道ID获取对应的实例对象
     *
     * @return 平台SDK接口IFuse实例
     */
    public static IFuse getPlatformInstance(Context context, int cid) {
        // Unlisted cids fall back to FuseSdkEvtelix. A listed cid whose class fails to load breaks
        // out of the switch and returns null, so it gets no fallback.
        IFuse fuse;
        // Each reflective case follows one pattern: load the class, return it on success,
        // otherwise break to the null return below. Example: for a listed cid whose module class
        // is absent from the build, getIFuse logs a ClassNotFoundException and returns null, the
        // case breaks, and the method returns null.
        switch (cid) {
            case PlatCIdMap.Huawei: {
                Logger.i("run huawei sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.huawei.FuseSdkHuawei", "huawei");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Honor: {
                Logger.i("run honor sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.honor.FuseSdkHonor", "honor");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Vivo: {
                Logger.i("run Vivo sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.vivo.FuseSdkVivo", "vivo");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            // The two ids in this case share one implementation class; this case has no braces,
            // but it still breaks before the next label.
            case PlatCIdMap.Oppo:
            case PlatCIdMap.OppoAd:
                Logger.i("run Vivo Oppo now!!");
                fuse = getIFuse("cn.evtelix.channel.oppo.FuseSdkOppo", "oppo");
                if (fuse != null) {
                    return fuse;
                }
                break;
            case PlatCIdMap.UC: {
                Logger.i("run uc sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.uc.FuseSdkUc", "uc");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.M4399: {
                Logger.i("run 4399 sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.m4399.FuseSdkM4399", "4399");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.MI: {
                Logger.i("run xiaomi sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.xiaomi.FuseSdkXiaomi", "xiaomi");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Mumu: { // mumu
                Logger.i("run mumu sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.mumu.FuseSdkMumu", "mumu");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.YYB: {
                Logger.i("run ysdk sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.ysdk.FuseSdkYsdk", "yyb");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.TapTap: {
                Logger.i("run tap sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.taptap.FuseSdkTapTap", "TapTap");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.SWHT: {
                Logger.i("run swht sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.swht.FuseSdkSw", "swht");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.BiliBili: {
                Logger.i("run bilibili sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.bilibili.FuseSdkBilibili", "bilibili");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            // Built directly from an imported class with no reflection, so this case cannot fail
            // and never reaches the null return.
            case PlatCIdMap.P8: {
                Logger.i("run evtelix P8 sdk now!!");
                return new FuseSdkPlay800();
            }
            case PlatCIdMap.T1: { // t1
                Logger.i("run t1 sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.t1.FuseSdkT1", "t1");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Lenovo: {  //lenovo
                Logger.i("run lenovo sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.lenovo.FuseSdkLenovo", "lenovo");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Samsung: { //samsung
                Logger.i("run samsung sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.samsung.FuseSdkSamsung", "samsung");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.ZhangGun: { // zhangkun
                Logger.i("run zhangkun sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.zhangkun.FuseSdkZK", "zhangkun");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Quick: {
                Logger.i("run quick sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.quick.FuseSdkQuick", "quick");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.X7: {
                Logger.i("run x7 sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.x7.FuseSdkX7", "x7");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            case PlatCIdMap.Dy: {
                Logger.i("run dy sdk now!!");
                fuse = getIFuse("cn.evtelix.channel.dy.FuseSdkDy", "dy");
                if (fuse != null) {
                    return fuse;
                }
                break;
            }
            // Also built directly, so this path never returns null, whatever the value of cid.
            default: {
                Logger.i("run evtelix sdk now!!");
                return new FuseSdkEvtelix();
            }
        }
        // Reached only by a listed cid whose getIFuse call returned null.
        return null;
    }

    /**
     * The same reflective load as PlatAdGenerator.getAd(String, String), but cast to IFuse. The
     * class needs a public no-argument constructor. A class that is not an IFuse raises a
     * ClassCastException, which is caught as a RuntimeException, so that case also returns null.
     */
    public static IFuse getIFuse(String className, String tag) {
        try {
            Class<?> clazz = Class.forName(className);
            return (IFuse) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            // The tag only prefixes the log message; it does not change which class is loaded.
            Logger.e(tag + " getIFuse ClassNotFoundException " + e.getMessage());
        } catch (RuntimeException e) {
            Logger.e(tag + " getIFuse  RuntimeException " + e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.e(tag + " getIFuse IllegalAccessException " + e.getMessage());
        } catch (InstantiationException e) {
            Logger.e(tag + "  getIFuse InstantiationException " + e.getMessage());
        }
        return null;
    }

}
