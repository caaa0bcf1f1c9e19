/*
 * Package info read wholly through ParamsUtils from the game's local configuration. It counts as
 * available only when the configured cid is above 0, so a cid of 0 or below makes build() return
 * the empty info.
 */
package cn.evtelix.gamesdk.fuse.pkg.impl;

import android.content.Context;

import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.pkg.base.PackageInfoBase;

/**
 * 游戏本地配置 evtelix_game.properties 中的包信息；配置了渠道id (HL_CID) 即为成功
 */
public class LocalInfo extends PackageInfoBase {

    public LocalInfo(Context context) {
        super(context);
    }

    @Override
    public Integer getCid() {
        return ParamsUtils.getCid(context);
    }

    @Override
    public Integer getFormId() {
        return ParamsUtils.getFormId(context);
    }

    @Override
    protected String getAid() {
        return ParamsUtils.getAid(context);
    }

    @Override
    public Integer getFormGroupId() {
        return ParamsUtils.getFormGroupId(context);
    }

    @Override
    public String getMaterialId() {
        return ParamsUtils.getMaterialId(context);
    }

    @Override
    protected boolean isSuccess() {
        return ParamsUtils.getCid(context) > 0;
    }
}
