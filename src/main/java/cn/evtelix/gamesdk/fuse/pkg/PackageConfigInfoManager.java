package cn.evtelix.gamesdk.fuse.pkg;

import android.content.Context;

import cn.evtelix.gamesdk.base.entity.PlatCIdMap;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.base.utils.ParamsUtils;
import cn.evtelix.gamesdk.fuse.pkg.impl.AmsInfo;
import cn.evtelix.gamesdk.fuse.pkg.impl.HumeInfo;
import cn.evtelix.gamesdk.fuse.pkg.impl.LocalInfo;
import cn.evtelix.gamesdk.fuse.pkg.impl.WalletInfo;
import cn.evtelix.gamesdk.fuse.pkg.model.PackageConfigInfo;

public class PackageConfigInfoManager {

    /**
     * For evtelix channel cids, tries hume, then ams, then wallet, and stops at the first success.
     * In every other case, or when all three fail, it falls back to LocalInfo. The result is
     * returned even if LocalInfo also reports failure.
     */
    public static PackageConfigInfo getPackInfo(Context mContext) {
        // For other cids, this fresh instance is what the local fallback check tests.
        PackageConfigInfo packageConfigInfo = new PackageConfigInfo();
        if (PlatCIdMap.isEvtelixChannel(ParamsUtils.getCid(mContext))) {
            // 依次尝试 hume、ams、wallet 获取渠道包信息
            packageConfigInfo = new HumeInfo(mContext).build();
            Logger.i("initChannel after hume:" + packageConfigInfo);
            if (packageConfigInfo.isSuccess()) {
                Logger.i("PackageInfoManager init by hume");
            } else {
                packageConfigInfo = new AmsInfo(mContext).build();
                Logger.i("initChannel after ams:" + packageConfigInfo);
                if (packageConfigInfo.isSuccess()) {
                    Logger.i("PackageInfoManager init by ams");
                } else {
                    packageConfigInfo = new WalletInfo(mContext).build();
                    Logger.i("initChannel after wallet:" + packageConfigInfo);
                    if (packageConfigInfo.isSuccess()) {
                        Logger.i("PackageInfoManager init by wallet");
                    }
                }
            }

        } else {
            Logger.i("PackageInfoManager needTf false");
        }

        if (!packageConfigInfo.isSuccess()) {
            // get error
            Logger.i("PackageInfoManager init by local");
            packageConfigInfo = new LocalInfo(mContext).build();
            Logger.i("initChannel after local:" + packageConfigInfo);
        }
        Logger.i("PackageInfoManager init to" + packageConfigInfo);
        return packageConfigInfo;
    }
}
