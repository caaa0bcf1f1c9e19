/*
 * Plain holder filled by PackageInfoBase.build(). Every field starts at a not-found value (success
 * false, numbers -1, text empty), so info built from an unavailable source reads as all defaults.
 * Setters store whatever they are given, null included, and toString prints every field for
 * logging.
 */
package cn.evtelix.gamesdk.fuse.pkg.model;

/**
 * 渠道包信息；未取到时 success 为 false，数值为 -1，文本为空串
 */
public class PackageConfigInfo {

    private boolean success;
    private String gameId = "";
    private String gameSite = "";
    /**
     * The numbers are boxed Integers, so a getter returns null after a setter was given null, and
     * a caller that unboxes it would then throw.
     */
    private Integer cid = -1;
    private Integer formId = -1;
    private Integer formGroupId = -1;
    private String aid = "";
    private String materialId = "";

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameSite() {
        return gameSite;
    }

    public void setGameSite(String gameSite) {
        this.gameSite = gameSite;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public Integer getFormId() {
        return formId;
    }

    public void setFormId(Integer formId) {
        this.formId = formId;
    }

    public Integer getFormGroupId() {
        return formGroupId;
    }

    public void setFormGroupId(Integer formGroupId) {
        this.formGroupId = formGroupId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    @Override
    public String toString() {
        // Text fields are quoted and numbers are not, e.g. cid=-1, aid=''.
        return "PackageConfigInfo{success=" + success + ", gameId='" + gameId + "', gameSite='" + gameSite
                + "', cid=" + cid + ", formId=" + formId + ", formGroupId=" + formGroupId
                + ", aid='" + aid + "', materialId='" + materialId + "'}";
    }
}
