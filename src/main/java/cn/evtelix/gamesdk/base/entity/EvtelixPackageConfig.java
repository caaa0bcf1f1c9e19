/*
 * Package settings handed to the game through plain setters and getters. Every getter goes through
 * nonNull, so a field that was never set reads back as an empty string, and callers can use the
 * values as header values without null checks.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 提供给游戏的包配置信息；getter 不返回 null (用作请求头)
 */
public class EvtelixPackageConfig {
    private String gameId;
    private String gameSite;
    private String cid;
    private String formId;
    private String formGroundId;
    private String aid;

    /**
     * Maps null to "" and passes any other string through unchanged, including blank ones.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getGameId() {
        return nonNull(gameId);
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSite() {
        return nonNull(gameSite);
    }

    public void setGameSite(String gameSite) {
        this.gameSite = gameSite;
    }

    public String getCid() {
        return nonNull(cid);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFormId() {
        return nonNull(formId);
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormGroundId() {
        return nonNull(formGroundId);
    }

    public void setFormGroundId(String formGroundId) {
        this.formGroundId = formGroundId;
    }

    public String getAid() {
        return nonNull(aid);
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
