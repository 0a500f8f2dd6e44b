package com.example.zuizhongban;

/**
 * UserListBean under a second name: ListBean.UsersBean is the inherited UserListBean.UsersBean.
 */
public class ListBean extends UserListBean {
}
