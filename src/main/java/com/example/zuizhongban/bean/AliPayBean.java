/*
 * Carries one string value in a public data field.
 */
package com.example.zuizhongban.bean;

public class AliPayBean {

    public String data;
}
