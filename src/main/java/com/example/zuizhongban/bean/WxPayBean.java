/*
 * Holds seven string values as public fields, with no methods or checks.
 */
package com.example.zuizhongban.bean;

public class WxPayBean {

    public String prepayId;
    public String partnerId;
    public String packageVal;
    public String sign;
    public String nonceStr;
    public String appid;
    public String timestamp;
}
