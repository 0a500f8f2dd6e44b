/*
 * Mutable row item; MemberDataAdapter reads its name, date, price and select flag.
 */
package com.example.zuizhongban.bean;

public class VipBean {

    public int id;
    public String name;
    public String date;
    public double price;
    public boolean select;

}
