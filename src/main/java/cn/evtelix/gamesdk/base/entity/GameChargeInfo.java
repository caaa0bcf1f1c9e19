/*
 * Mutable holder for one purchase, passed between the game, the aggregation layer and channel
 * modules. The game fills the role, product and cp order fields before charging. The SDK later
 * writes userId into the same object and, once the order request returns, orderId,
 * channelNotifyUrl and a replacement extChannel. The instance therefore carries the running state
 * of a single order and should not be shared across orders. Every field is a plain getter and
 * setter with no validation.
 */
package cn.evtelix.gamesdk.base.entity;

/**
 * 充值信息：游戏填写角色、商品与 cp 订单参数，SDK 填写用户id与下单结果(orderId 等)。
 * 金额单位为分。
 */
public class GameChargeInfo {

    // SDK 填写的当前用户id
    private String userId;
    /**
     * Server and role fields are stored as given; none are checked for null or empty here.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleVipLevel;
    // 充值金额(分)
    private int amount;
    // 游戏币兑换比例
    private int rate;
    // 商品单价(分)，写入订单缓存
    private int price;
    /**
     * Product fields are free text from the game; nothing here ties productId to price or amount.
     */
    private String productId;
    private String productName;
    private String productDesc;
    // 游戏方订单号
    private String cpOrderId;
    // 游戏方发货通知地址
    private String cpNotifyUrl;
    // 游戏方透传参数
    private String cpCallbackInfo;
    // 订单签名
    private String cpSign;
    // 渠道附加参数；下单后为服务端返回的 extChannelResp
    private String extChannel;
    // 下单后服务端返回的订单号
    private String orderId;
    // 下单后服务端返回的支付页/渠道通知地址
    private String channelNotifyUrl;
    // "1" 走渠道支付，"0" 走自有支付页(需已登录)
    private String payInside;
    // SDK 透传信息(订单号)
    private String sdkCallbackInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Stored as given in fen (hundredths of a yuan), so 600 means 6.00; zero or negative values
     * are not rejected here.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRate() {
        return rate;
    }

    /**
     * rate is an int, so only whole-number exchange ratios fit; a fractional ratio cannot be
     * stored.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpNotifyUrl() {
        return cpNotifyUrl;
    }

    public void setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
    }

    public String getCpCallbackInfo() {
        return cpCallbackInfo;
    }

    public void setCpCallbackInfo(String cpCallbackInfo) {
        this.cpCallbackInfo = cpCallbackInfo;
    }

    public String getCpSign() {
        return cpSign;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public String getExtChannel() {
        return extChannel;
    }

    /**
     * The meaning changes over the order's life: before ordering it holds the game's extra channel
     * parameters, afterwards the server's extChannelResp. A reader must know which stage the order
     * is in.
     */
    public void setExtChannel(String extChannel) {
        this.extChannel = extChannel;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getChannelNotifyUrl() {
        return channelNotifyUrl;
    }

    public void setChannelNotifyUrl(String channelNotifyUrl) {
        this.channelNotifyUrl = channelNotifyUrl;
    }

    public String getPayInside() {
        return payInside;
    }

    /**
     * Kept as the text "1" or "0", as the field comment describes, not as a boolean, so callers
     * pass string values.
     */
    public void setPayInside(String payInside) {
        this.payInside = payInside;
    }

    public String getSdkCallbackInfo() {
        return sdkCallbackInfo;
    }

    public void setSdkCallbackInfo(String sdkCallbackInfo) {
        this.sdkCallbackInfo = sdkCallbackInfo;
    }
}
