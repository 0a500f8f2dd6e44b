/* Stand-in for EasyPay's WeChat order info (not served): the fields of a WeChat pay request. */
package com.xgr.wechatpay.wxpay;

/**
 * Only appid has a getter here, unlike EasyPay's class.
 */
public class WXPayInfoImpli {
    private String timestamp;
    private String sign;
    private String prepayId;
    private String partnerid;
    private String appid;
    private String nonceStr;
    private String packageValue;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppid() {
        return appid;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }
}
