/*
 * Integer ids for ad platforms, with a distinct value for each constant, rising from 1 with gaps
 * at 18, 20, 27, 30 to 35, and 38.
 */
package cn.evtelix.gamesdk.base.entity;

public class PlatAdMap {
    // --------------platId 与 广告平台ID的映射 start---------------
    public static final int FaceBook = 1;
    public static final int Admob = 2;
    public static final int Inmobi = 3;
    public static final int Flurry = 4;
    public static final int Applovin = 5;
    public static final int Mintegral = 6;
    public static final int Mopub = 7;
    public static final int GDT = 8;
    public static final int Chartboost = 9;
    public static final int Topjoy = 10;
    public static final int Ironsource=11;
    public static final int UnityAds = 12;
    public static final int Vungle = 13;
    public static final int Adcolony = 14;
    public static final int CSJ = 15;
    public static final int JLCM = 16;
    public static final int OneWay = 17;
    /**
     * JSY follows OneWay at 19, so no constant here uses 18.
     */
    public static final int JSY = 19;
    public static final int Appnext = 21;
    public static final int Baidu = 22;
    public static final int Nend = 23;
    public static final int Maio = 24;
    public static final int StartApp = 25;
    public static final int SuperAwesome = 26;
    public static final int KS = 28;
    public static final int Sigmob = 29;
    public static final int Ogury = 36;
    public static final int Fyber = 37;
    /**
     * Huawei, UC, MI, M4399, Vivo, Oppo and Honor also appear in PlatCIdMap with different values;
     * Huawei, for example, is 39 here and 234 there, so ids from the two classes are not
     * interchangeable.
     */
    public static final int Huawei = 39;
    public static final int UC = 40;
    public static final int MI = 41;
    public static final int M4399 = 42;
    public static final int Vivo = 43;
    public static final int Oppo = 44;
    public static final int Honor = 45;
    // --------------platId 与 广告平台ID的映射 end---------------
}
