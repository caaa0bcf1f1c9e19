/*
 * Maps vivo pay result codes to the message shown to the player. getMsg scans all three constants.
 * A code that matches none of them, for example -2, gives "支付失败，错误码：-2".
 */
package cn.evtelix.channel.vivo.util;

/**
 * vivo 支付结果码 (VivoPayCallback.onVivoPayResult) 及其提示
 */
public enum VivoPayReqCode {

    PAY_SUCCESS(0, "支付成功"),
    PAY_CANCEL(-1, "取消支付"),
    PAY_UNKNOWN(-100, "支付结果未知，请查询订单");

    private final int code;
    private final String msg;

    VivoPayReqCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * 未列出的结果码均为支付失败
     */
    public static String getMsg(int code) {
        // values() returns a new array on each call, and a linear scan over three entries is
        // enough here.
        for (VivoPayReqCode value : values()) {
            if (value.code == code) {
                return value.msg;
            }
        }
        return "支付失败，错误码：" + code;
    }
}
