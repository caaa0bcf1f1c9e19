/*
 * Same parsing as AmsInfo, with the channel string taken by reflection from a different optional
 * class.
 */
package cn.evtelix.gamesdk.fuse.pkg.impl;

import android.content.Context;

/**
 * 钱包渠道分包信息：反射调用可选类 cn.evtelix.toufang.WalletUtils.getChannel(Context)，
 * 格式与解析同 AmsInfo。类不存在时不可用。
 */
public class WalletInfo extends AmsInfo {

    public WalletInfo(Context context) {
        super(context, "cn.evtelix.toufang.WalletUtils");
    }
}
