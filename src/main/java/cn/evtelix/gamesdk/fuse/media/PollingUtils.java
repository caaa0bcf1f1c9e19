/*
 * Polls the server for an order's payment status: the first query runs at once, and each later one
 * is posted to the main looper INTERVAL_MS after the previous reply. Every reply raises the
 * order's query count and saves the order. A status of 2 or more, or the MAX_TIMES-th query, ends
 * the poll, frees the order id and picks the paid or unpaid callback; with a null callback it ends
 * silently.
 */
package cn.evtelix.gamesdk.fuse.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.evtelix.core.db.CacheOrderInfo;
import cn.evtelix.core.db.OrderDbUtils;
import cn.evtelix.gamesdk.base.utils.Logger;
import cn.evtelix.network.RequestFuse;
import cn.evtelix.support.JsonUtils;

/**
 * 轮询订单支付结果：立即查询一次，之后每 INTERVAL_MS 查询一次，最多 MAX_TIMES 次；
 * 每次结果记入订单缓存，已支付(status >= 2)或次数用完时通知回调。同一订单同时只有一个轮询。
 */
public class PollingUtils {

    public static final int MAX_TIMES = 12;
    public static final long INTERVAL_MS = 5000;

    /**
     * Order ids being polled, shared by all instances; add returns false for an id already here,
     * so a second poll for it is dropped until the first ends.
     */
    private static final Set<String> POLLING = Collections.synchronizedSet(new HashSet<>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Queries sent by this instance, compared with MAX_TIMES to end the poll.
     */
    private int times;

    public void executePolling(Context context, CacheOrderInfo order, CacheOrderInfo.CacheOrderCallback callback) {
        if (order == null || !POLLING.add(order.getOrderId())) {
            return;
        }
        // The application context is what the delayed queries keep, not the caller's context.
        query(context.getApplicationContext(), order, callback);
    }

    private void query(Context context, CacheOrderInfo order, CacheOrderInfo.CacheOrderCallback callback) {
        times++;
        RequestFuse.fetchOrderStatus(context, order.getOrderId(), result -> {
            // A failed request or an empty body leaves the status as it was, yet the reply still
            // counts as a query.
            if (result.code == 0 && !TextUtils.isEmpty(result.data)) {
                try {
                    JSONObject json = new JSONObject(result.data);
                    if (JsonUtils.hasJsonKey(json, "status")) {
                        order.setStatus(json.getInt("status"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            order.setQueryCount(order.getQueryCount() + 1);
            OrderDbUtils.updateData(context, order);
            // With MAX_TIMES 12 and 5000 ms, an order that never pays gets 12 queries, the last
            // sent about 55 s after the first plus the time the replies took.
            if (order.getStatus() >= 2 || times >= MAX_TIMES) {
                POLLING.remove(order.getOrderId());
                Logger.i("order " + order.getOrderId() + " status " + order.getStatus() + " after " + times + " queries");
                if (callback == null) {
                    return;
                }
                if (order.getStatus() >= 2) {
                    callback.onOrderPaid(context, order);
                } else {
                    callback.onOrderUnpaid(context, order);
                }
            } else {
                handler.postDelayed(() -> query(context, order, callback), INTERVAL_MS);
            }
        });
    }
}
