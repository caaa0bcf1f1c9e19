package cn.evtelix.gamesdk.fuse.entity.pay;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单 (createOrder) 返回的订单信息
 */
public class PayBean {

    public String orderId;
    // 支付页地址 (自有支付) 或渠道支付通知地址
    public String channelNotifyUrl;
    // "1" 走渠道支付，"0" 走自有支付页
    public String payInside;
    // 渠道附加信息 (如 vivo 的 order_sign)，对象时取其 json 文本
    public String extChannelResp;

    /**
     * data 不是 json 或缺少 orderId 时返回 null
     */
    public static PayBean toBean(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            PayBean bean = new PayBean();
            bean.orderId = json.getString("orderId");
            if (TextUtils.isEmpty(bean.orderId)) {
                return null;
            }
            bean.channelNotifyUrl = json.optString("channelNotifyUrl");
            bean.payInside = json.optString("payInside", "0");
            bean.extChannelResp = json.optString("extChannelResp");
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
