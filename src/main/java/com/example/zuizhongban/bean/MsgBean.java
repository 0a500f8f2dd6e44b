/*
 * Carries one string value in a public code field.
 */
package com.example.zuizhongban.bean;

public class MsgBean {

    public String code;
}
