/*
 * Handles the end of an order poll: a paid order stops being queried, is reported once through the
 * platform SDK if not yet reported, and is saved; an unpaid order is only logged, and its stored
 * row stays as the poll last wrote it.
 */
package cn.evtelix.gamesdk.fuse;

import android.app.Activity;
import android.content.Context;

import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.gamesdk.impl.PlatFormSdkImpl;

/**
 * 订单轮询结果的处理：已支付的订单在缓存中标记完成并上报投放平台(有时)；
 * 仍未支付的留在缓存中，下次登录时 refreshData 再查询。
 */
public class CacheOrder implements CacheOrderInfo.CacheOrderCallback {

    private final PlatFormSdkImpl mPlatFormSdkImpl;
    private final Activity mActivity;

    public CacheOrder(PlatFormSdkImpl platFormSdkImpl, Activity activity) {
        mPlatFormSdkImpl = platFormSdkImpl;
        mActivity = activity;
    }

    @Override
    public void onOrderPaid(Context context, CacheOrderInfo order) {
        order.setNeedQuery(0);
        // isReport keeps an order from being reported twice; with no platform SDK the flag stays
        // 0, so a later paid callback can still report it.
        if (mPlatFormSdkImpl != null && order.getIsReport() == 0) {
            mPlatFormSdkImpl.payReport(mActivity, order.getOrderId(), order.getAmount());
            order.setIsReport(1);
        }
        OrderDbUtils.updateData(context, order);
        Logger.i("cache order paid: " + order.getOrderId());
    }

    @Override
    public void onOrderUnpaid(Context context, CacheOrderInfo order) {
        Logger.i("cache order still unpaid, query again after next login: " + order.getOrderId());
    }
}
