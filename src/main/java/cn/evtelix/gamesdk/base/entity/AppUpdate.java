package cn.evtelix.gamesdk.base.entity;

/**
 * 更新信息，字段名与初始化返回的 init_update 及本地缓存的键一致
 */
public class AppUpdate {
    // 上次缓存时的应用版本
    public String last_app_version;
    // 安装包下载地址
    public String url;
    public String title;
    // 更新说明 (html)
    public String content;
    // 1 需要更新
    public int is_update;
    // 1 强制更新，2 可跳过(每天提示一次)
    public int model;
    public int update_id;
}
