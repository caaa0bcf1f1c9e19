/*
 * Holds one cached order row. The identity fields are fixed at construction, while status,
 * queryCount, needQuery and isReport change as payment polling goes on. OrderDbUtils.updateData
 * writes back only those four progress fields. productName and amount are set separately after
 * construction and are stored only by insertData.
 */
package cn.evtelix.core.db;

import android.content.Context;

/**
 * 本地缓存的订单(表 cache_order 的一行)，下单后缓存，轮询支付结果时更新
 */
public class CacheOrderInfo {

    /** 订单支付结果的接收方 */
    public interface CacheOrderCallback {
        /** 服务端订单状态 >= 2：已支付 */
        void onOrderPaid(Context context, CacheOrderInfo order);

        /** 轮询次数用完仍未支付 */
        void onOrderUnpaid(Context context, CacheOrderInfo order);
    }

    /**
     * Also the table's primary key, so a second insert with the same id replaces the whole row.
     */
    private final String orderId;
    /**
     * Stored as an integer; the unit is whatever the caller's order used.
     */
    private final int price;
    /** 下单时间(毫秒)，三天清理按它计算 */
    private final String createTime;
    /** 服务端最近一次返回的订单状态，>= 2 为已支付 */
    private int status;
    /** 已查询次数 */
    private int queryCount;
    /** 1 仍需查询，0 已完成 */
    private int needQuery;
    /** 下单时间 yyyy-MM-dd HH:mm:ss */
    private final String createDate;
    /** 1 已上报给投放平台 */
    private int isReport;
    private final String notifyUrl;
    private final String formId;
    private final String aid;
    private final String userId;
    private String productName;
    private int amount;

    /**
     * The constructor does not take productName and amount; query sets them right after
     * construction, so new code must set them too or they stay null and 0.
     */
    public CacheOrderInfo(String orderId, int price, String createTime, int status, int queryCount, int needQuery,
                          String createDate, int isReport, String notifyUrl, String formId, String aid, String userId) {
        this.orderId = orderId;
        this.price = price;
        this.createTime = createTime;
        this.status = status;
        this.queryCount = queryCount;
        this.needQuery = needQuery;
        this.createDate = createDate;
        this.isReport = isReport;
        this.notifyUrl = notifyUrl;
        this.formId = formId;
        this.aid = aid;
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPrice() {
        return price;
    }

    /**
     * OrderDbUtils.insertData passes this to Long.parseLong, so it must be a decimal string of
     * milliseconds (for example "1700000000000"); null or any other text throws
     * NumberFormatException.
     */
    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Changes here reach the database only when updateData is called with this order.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getQueryCount() {
        return queryCount;
    }

    public void setQueryCount(int queryCount) {
        this.queryCount = queryCount;
    }

    public int getNeedQuery() {
        return needQuery;
    }

    /**
     * Only rows with needQuery 1 are returned by OrderDbUtils.queryAllData, so setting 0 stops
     * further polling after the next update.
     */
    public void setNeedQuery(int needQuery) {
        this.needQuery = needQuery;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getFormId() {
        return formId;
    }

    public String getAid() {
        return aid;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Written to the database only by insertData; updateData leaves the stored name unchanged.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Like productName, amount is saved only by insertData.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }
}
