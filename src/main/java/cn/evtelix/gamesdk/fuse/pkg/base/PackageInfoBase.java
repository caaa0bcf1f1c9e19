/*
 * Base for package-info sources. Each subclass says whether its source is available and supplies
 * cid, form, group, aid and material values, while game id and site always come from ParamsUtils.
 * build() asks isSuccess() first and only then calls the getters, so a subclass may assume inside
 * them that its data exists.
 */
package cn.evtelix.gamesdk.fuse.pkg.base;

import android.content.Context;

import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.pkg.model.PackageConfigInfo;

/**
 * 一种渠道包信息来源；build() 在取到信息时由各 getter 组装 PackageConfigInfo
 */
public abstract class PackageInfoBase {

    protected Context context;

    public PackageInfoBase(Context context) {
        this.context = context;
    }

    /** The game id and site come from the game's own properties, whichever source gives the rest. */
    public String getGameId() {
        return ParamsUtils.getGid(context);
    }

    public String getGameSite() {
        return ParamsUtils.getGameSite(context);
    }

    public abstract Integer getCid();

    public abstract Integer getFormId();

    protected abstract String getAid();

    public abstract Integer getFormGroupId();

    public abstract String getMaterialId();

    protected abstract boolean isSuccess();

    /**
     * 来源不可用时返回未成功的空信息 (getter 只在成功时调用)
     */
    public PackageConfigInfo build() {
        PackageConfigInfo info = new PackageConfigInfo();
        // An unavailable source yields a new PackageConfigInfo with its defaults and success
        // false.
        if (!isSuccess()) {
            return info;
        }
        info.setGameId(getGameId());
        info.setGameSite(getGameSite());
        info.setCid(getCid());
        info.setFormId(getFormId());
        info.setFormGroupId(getFormGroupId());
        info.setAid(getAid());
        info.setMaterialId(getMaterialId());
        info.setSuccess(true);
        return info;
    }
}
