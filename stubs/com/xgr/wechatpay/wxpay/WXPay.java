/* Stand-in for EasyPay's WeChat pay way (not served): fails without WeChat, else cancels; never succeeds. */
package com.xgr.wechatpay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay {
    private static final int CODE_NOT_INSTALLED = 1;
    private static final WXPay INSTANCE = new WXPay();

    public static WXPay getInstance() {
        return INSTANCE;
    }

    /** No payment result can reach this stand-in, so an installed WeChat still ends in cancel(). */
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, payInfo.getAppid());
        if (!api.isWXAppInstalled()) {
            callback.failed(CODE_NOT_INSTALLED, "未安装微信");
            return;
        }
        // EasyPay's WXPay sends WeChat a PayReq at this point, but this stub sends nothing.
        callback.cancel();
    }
}
