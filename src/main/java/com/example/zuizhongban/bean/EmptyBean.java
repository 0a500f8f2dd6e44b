/*
 * Carries one integer value in a public data field.
 */
package com.example.zuizhongban.bean;

public class EmptyBean {

    public int data;
}
