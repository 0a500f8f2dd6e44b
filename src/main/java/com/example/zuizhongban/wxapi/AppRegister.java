/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, creating a new
 * API object and registering Constants.APP_ID on it.
 */
package com.example.zuizhongban.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.zuizhongban.Constants;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null, false);
        wxapi.registerApp(Constants.APP_ID);
    }
}
