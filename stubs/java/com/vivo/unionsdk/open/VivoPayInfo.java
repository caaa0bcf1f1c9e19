// Stand-in for the vivo union SDK (com.vivo.unionsdk.open), outside code not shipped here: an order to pay.
package com.vivo.unionsdk.open;

/**
 * One vivo order, made by {@link Builder}. The fields are readable so a test can check what was paid.
 */
public class VivoPayInfo {
    public final String appId;
    public final String cpOrderNo;
    public final String extInfo;
    public final String notifyUrl;
    public final String orderAmount;
    public final String productDesc;
    public final String productName;
    public final String vivoSignature;
    private final String extUid;

    private VivoPayInfo(Builder b) {
        appId = b.appId;
        cpOrderNo = b.cpOrderNo;
        extInfo = b.extInfo;
        notifyUrl = b.notifyUrl;
        orderAmount = b.orderAmount;
        productDesc = b.productDesc;
        productName = b.productName;
        vivoSignature = b.vivoSignature;
        extUid = b.extUid;
    }

    public String getExtUid() {
        return extUid;
    }

    @Override
    public String toString() {
        return "VivoPayInfo{appId=" + appId + ", cpOrderNo=" + cpOrderNo + ", orderAmount=" + orderAmount
                + ", productName=" + productName + ", extUid=" + extUid + "}";
    }

    public static class Builder {
        private String appId, cpOrderNo, extInfo, notifyUrl, orderAmount, productDesc, productName, vivoSignature, extUid;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setCpOrderNo(String cpOrderNo) {
            this.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            this.orderAmount = orderAmount;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            this.vivoSignature = vivoSignature;
            return this;
        }

        public Builder setExtUid(String extUid) {
            this.extUid = extUid;
            return this;
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(this);
        }
    }
}
