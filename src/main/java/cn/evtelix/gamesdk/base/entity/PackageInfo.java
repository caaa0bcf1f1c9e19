/*
 * A single shared instance, created eagerly, whose public fields anyone can write; channelId is an
 * Integer, so it stays null until set.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 当前包信息(进程内单例)，初始化渠道时写入，请求公共参数与埋点读取
 */
public class PackageInfo {

    public String aid;
    public String formId;
    public String formGroupId;
    public Integer channelId;
    public String gameId;
    public String gameSite;
    public String materialId;

    private static final PackageInfo INSTANCE = new PackageInfo();

    public static PackageInfo getInstance() {
        return INSTANCE;
    }
}
