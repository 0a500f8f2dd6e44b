/*
 * Mutable holder of seven public user values, with no methods or checks.
 */
package com.example.zuizhongban.bean;

public class UserDetaiBean {


    public int id;
    public String nick;
    public String name;
    public String pwd;
    public int vip;
    public String vip_date;
    public String authon;
}
