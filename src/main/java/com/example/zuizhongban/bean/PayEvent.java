/*
 * Wraps one integer, given at construction, in a public field.
 */
package com.example.zuizhongban.bean;

public class PayEvent {

    public int data;

    public PayEvent(int data) {
        this.data = data;
    }
}
