/*
 * isSuccess is true only when code is 0; any other code, such as the -1 used when a request fails,
 * means failure.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 接口返回结果：code 0 为成功，data 为解密后的数据 (json 文本)
 */
public class ResultInfo {

    public int code;
    public String msg;
    public String data;

    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
