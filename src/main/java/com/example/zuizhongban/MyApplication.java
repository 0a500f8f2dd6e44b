/*
 * Holds the app-wide login state in static fields and configures EasyHttp once at process start.
 * From then on, every EasyHttp request path resolves against Constants.BASE_URL.
 */
package com.example.zuizhongban;

import android.app.Application;

import com.example.zuizhongban.bean.UserDetaiBean;
import com.zhouyou.http.EasyHttp;

public class MyApplication extends Application {

    // Voice changer user (SMS login).
    public static UserDetaiBean mUserData;
    // Doctor / patient account (account login in MainActivity).
    public static UserBean mUserBean;
    // Set by CeFragment: the next upload is a trial, no VIP needed.
    public static boolean isCe;

    @Override
    public void onCreate() {
        super.onCreate();
        // init must precede setBaseUrl and every request. Application.onCreate runs before any
        // activity, which meets that order.
        EasyHttp.init(this);
        EasyHttp.getInstance().setBaseUrl(Constants.BASE_URL);
    }
}
