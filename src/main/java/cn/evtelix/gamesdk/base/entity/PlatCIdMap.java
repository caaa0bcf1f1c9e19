package cn.evtelix.gamesdk.base.entity;

/**
 * Channel ids are listed out of numeric order, so check a new value against every entry before
 * adding it.
 */
public class PlatCIdMap {

    // --------------platId 与 渠道的映射 start---------------
    public static final int Evtelix = 1;
    public static final int SWHT = 249;
    public static final int TapTap = 335;
    public static final int P8 = 270;
    public static final int ZhangGun = 281;
    public static final int X7 = 282;
    public static final int Quick = 287;
    public static final int OppoAd = 288;
    public static final int T1 = 297;
    public static final int Dy = 307;
    public static final int Lenovo = 334;
    public static final int Samsung = 324;
    public static final int Mumu = 323;
    public static final int MI = 246;
    public static final int Honor = 338;
    public static final int UC = 244;
    public static final int Huawei = 234;
    public static final int M4399 = 243;
    public static final int Oppo = 237;
    public static final int Vivo = 238;
    public static final int YYB = 245;
    public static final int BiliBili = 241;

    //判断是否自有平台和商店平台
    public static boolean isEvtelixChannel(Integer channelId) {
        // The Integer is unboxed for each comparison, so a null argument throws
        // NullPointerException. True only for Evtelix, SWHT, TapTap and P8.
        return channelId == Evtelix || channelId == SWHT || channelId == TapTap || channelId == P8;
    }

    // --------------platId 与 渠道的映射 end---------------

}
