/* Stand-in for the EasyPay library (not served): hands the payment to the given pay way, which never succeeds. */
package com.xgr.easypay;

import android.app.Activity;

import com.xgr.easypay.callback.IPayCallback;
import com.xgr.wechatpay.wxpay.WXPay;
import com.xgr.wechatpay.wxpay.WXPayInfoImpli;

public class EasyPay {
    /**
     * EasyPay's pay is generic over any pay strategy, while only WXPay fits here.
     */
    public static void pay(WXPay payWay, Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        payWay.pay(activity, payInfo, callback);
    }
}
