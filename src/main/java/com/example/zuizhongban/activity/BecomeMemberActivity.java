/*
 * Shows a membership purchase screen: it plays an intro video, loads VIP plans from "/getVipList"
 * into a three-column grid, and lets the user pick one plan and a payment channel. A tv_login
 * click reads the selected plan and, depending on type, asks the server for either an Alipay order
 * string or WeChat prepay fields, then hands them to the matching SDK. Alipay runs on a worker
 * thread through payRunnable and reports back to the main thread through mHandler. WeChat reports
 * through IPayCallback or a PayEvent from EventBus. Every success path ends in requestPaySuccess,
 * which replaces MyApplication.mUserData with the refreshed user from the server.
 */
package com.example.zuizhongban.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.zuizhongban.Constants;
import com.example.zuizhongban.MyApplication;
import com.example.zuizhongban.R;
import com.example.zuizhongban.adapter.MemberDataAdapter;
import com.example.zuizhongban.bean.AliPayBean;
import com.example.zuizhongban.bean.PayEvent;
import com.example.zuizhongban.bean.PayResult;
import com.example.zuizhongban.bean.UserDetaiBean;
import com.example.zuizhongban.bean.VipBean;
import com.example.zuizhongban.bean.WxPayBean;
import com.example.zuizhongban.util.StartSnapHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xgr.easypay.EasyPay;
import com.xgr.easypay.callback.IPayCallback;
import com.xgr.wechatpay.wxpay.WXPay;
import com.xgr.wechatpay.wxpay.WXPayInfoImpli;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Implementing StartSnapHelper.FirstCompleteVisiblePosition is what requires getPosition below,
 * which receives a card index and updates the price and duration labels.
 */
public class BecomeMemberActivity extends BasePayActivity implements StartSnapHelper.FirstCompleteVisiblePosition {

    private VideoView player;
    private RecyclerView mRecyclerView;
    private List<VipBean> mMemberData;
    private MemberDataAdapter adapter;
    private RadioGroup rg;
    /**
     * Card index last reported to getPosition, with -1 already mapped to 0.
     */
    private int mCardPosition;
    private TextView tv_member_price;
    private TextView tv_member_use_bag;
    /**
     * Defaults to 0, so Alipay is used until the rb2 radio button is checked.
     */
    private int type;//0支付宝 1微信
    /**
     * Written by the "/getAliPay" callback before payThread starts, and read by payRunnable on
     * that thread.
     */
    private String orderInfo="";
    private TextView tv_login;
    /**
     * Set on every tv_login click; requestPaySuccess reads its date, so it must be set before any
     * payment can finish.
     */
    private VipBean selectBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_member);
        // Registration lets onPayEvent receive PayEvent posts; onDestroy unregisters, so events
        // stop once the activity is gone.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Runs on the main thread whatever thread posted the event; any PayEvent leads to the same
     * server refresh as the other success paths.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent payEvent) {
        requestPaySuccess();
    }

    private void requestPaySuccess() {
        // The date parameter is selectBean.date with every "个" removed, so "3个月" is sent as "3月".
        // A network error is ignored without any message.
        EasyHttp.get("/getPaySuccess")
                .params("userId",MyApplication.mUserData.id+"")
                .params("date",selectBean.date.replace("个",""))
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // On a parse failure MyApplication.mUserData keeps its old value and
                            // the user sees a network-error toast.
                            UserDetaiBean userDetaiBean = new Gson().fromJson(s, UserDetaiBean.class);
                            MyApplication.mUserData = userDetaiBean;
                        } catch (Exception e) {
                            Log.e("http",e.toString());
                            Toast.makeText(BecomeMemberActivity.this,"网络错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * These three overrides only log; in this class the Alipay outcome is acted on in mHandler.
     */
    @Override
    protected void alipayConfirm(PayResult payResult) {
        Log.e("hao","alipayConfirm: "+payResult.toString());
    }

    @Override
    protected void alipayFail(PayResult payResult) {
        Log.e("hao","alipayFail: "+payResult.toString());
    }

    @Override
    protected void alipaySuccess(PayResult payResult) {
        Log.e("hao","alipaySuccess: "+payResult.toString());

    }

    private void initView() {
        mRecyclerView = findViewById(R.id.rv_member_data);
        tv_member_price = findViewById(R.id.tv_member_price);
        tv_member_use_bag = findViewById(R.id.tv_member_use_bag);
        tv_login = findViewById(R.id.tv_login);
        player = findViewById(R.id.player);
        rg = findViewById(R.id.rg);
        mMemberData = new ArrayList<>();

        // The video starts as soon as the view is set up; onPause, onResume and onDestroy pause,
        // resume and release it.
        player.setPlayerFactory(IjkPlayerFactory.create());
        player.setUrl("http://video.example/WeChat_20250214091959.mp4");
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent("",false);
        player.setVideoController(controller);
        player.start();

        // If this request fails or returns an empty list, mMemberData stays empty and adapter
        // stays null, which the tv_login guard relies on.
        EasyHttp.get("/getVipList")
                .timeStamp(true)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        Log.e("http",e.toString());
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            // A TypeToken is needed because generic types are erased, and Gson
                            // needs the full List<VipBean> type to build VipBean elements.
                            Type type = new TypeToken<List<VipBean>>() {
                            }.getType();
                            List<VipBean> bannerBeans = new Gson().fromJson(s,type);
                            if (bannerBeans.isEmpty()){
                                return;
                            }
                            mMemberData = bannerBeans;
                            initAdapter();
                        } catch (Exception e) {
                          Log.e("http",e.toString());
                        }
                    }
                });

        tv_login.setOnClickListener(v->{
            // Returning here keeps the loop below from touching adapter before the plan list has
            // loaded.
            if (mMemberData.isEmpty()){
                return;
            }
            // The last plan whose select flag is true wins; initAdapter and onItemClick keep
            // exactly one flag set.
            for (VipBean member : adapter.getData()) {
                if (member.select){
                    selectBean = member;
                }
            }
            // type 0 means Alipay and any other value means WeChat; the amount sent is
            // selectBean.price turned into a string.
            if (type==0){
                EasyHttp.get("/getAliPay")
                        .params("userId",MyApplication.mUserData.id+"")
                        .params("money",selectBean.price+"")
                        .timeStamp(true)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    AliPayBean aliPayBean = new Gson().fromJson(s,AliPayBean.class);
                                    // The order string goes into a field because payRunnable reads
                                    // it. payV2 blocks, so it runs on a separate thread rather
                                    // than the main thread.
                                    orderInfo = aliPayBean.data;
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } catch (Exception e) {
                                    Log.e("http",e.toString());
                                    Toast.makeText(BecomeMemberActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }else {
                EasyHttp.get("/getWxPay")
                        .params("userId",MyApplication.mUserData.id+"")
                        .params("money",selectBean.price+"")
                        .timeStamp(true)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    WxPayBean wxPayBean = new Gson().fromJson(s,WxPayBean.class);
                                    // The global Constants.APP_ID is overwritten with the appid
                                    // from each WeChat response before paying.
                                    Constants.APP_ID = wxPayBean.appid;
                                    WXPay wxPay =  WXPay.getInstance();
                                    WXPayInfoImpli weChatPayInfo = new WXPayInfoImpli();
                                    weChatPayInfo.setTimestamp(wxPayBean.timestamp);
                                    weChatPayInfo.setSign(wxPayBean.sign);
                                    weChatPayInfo.setPrepayId(wxPayBean.prepayId);
                                    weChatPayInfo.setPartnerid(wxPayBean.partnerId);
                                    weChatPayInfo.setAppid(wxPayBean.appid); //微信APPID
                                    weChatPayInfo.setNonceStr(wxPayBean.nonceStr);
                                    weChatPayInfo.setPackageValue(wxPayBean.packageVal);
                                    // Only success() refreshes the user; failed() and cancel()
                                    // only log, so MyApplication.mUserData stays unchanged.
                                    EasyPay.pay(wxPay,BecomeMemberActivity.this, weChatPayInfo,new IPayCallback() {
                                        @Override
                                        public void success() {
                                            Log.e("hao","BecomeMemberActivity success()");
                                            requestPaySuccess();
                                        }

                                        @Override
                                        public void failed(int code, String msg) {
                                            Log.e("hao","BecomeMemberActivity failed():"+msg);
                                        }

                                        @Override
                                        public void cancel() {
                                            Log.e("hao","BecomeMemberActivity cancel()");
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("http",e.toString());
                                    Toast.makeText(BecomeMemberActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves type as it was.
                if (checkedId==R.id.rb1){
                    type = 0;
                }else if (checkedId==R.id.rb2){
                    type = 1;
                }
            }
        });

        // Opens the membership agreement dialog. Both buttons only dismiss it, and because touches
        // outside are ignored, the buttons or back are the only ways to close it.
        findViewById(R.id.tv_xy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(BecomeMemberActivity.this).inflate(R.layout.dialog_vip_xy,null);
                TextView textView = dialogView.findViewById(R.id.tv);
                TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
                TextView tv_confirm = dialogView.findViewById(R.id.tv_confirm);
                //使用dialog类
                Dialog dialog = new Dialog(BecomeMemberActivity.this, R.style.ActionSheetDialogStyle);
                Window window = dialog.getWindow();
                window.setContentView(dialogView);
                //设置弹出位置
                window.setGravity(Gravity.CENTER);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                //设置弹出动画
                window.setWindowAnimations(R.style.dialogAnim);
                dialog.setCanceledOnTouchOutside(false);

                tv_cancel.setOnClickListener(v12 -> {
                    dialog.dismiss();
                });

                tv_confirm.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });

                dialog.show();
            }
        });

    }

    private void initAdapter() {
        LinearLayoutManager linearManager  = new LinearLayoutManager(this);
        linearManager.setOrientation(RecyclerView.HORIZONTAL);
        // Plans are laid out three per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));
        // Preselecting the first plan means a tv_login click finds a selection even when the user
        // never taps a card.
        if (!mMemberData.isEmpty()){
            VipBean first = mMemberData.get(0);
            first.select = true;
        }
        adapter = new MemberDataAdapter(R.layout.item_member_data,mMemberData);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sets the tapped plan's flag and clears every other one, so tapping index 2 in a
                // list of four leaves only item 2 selected. The full refresh then redraws every
                // card.
                for (int i = 0; i < BecomeMemberActivity.this.adapter.getData().size(); i++) {
                    if (i == position) {
                        BecomeMemberActivity.this.adapter.getData().get(i).select = true;
                    } else {
                        BecomeMemberActivity.this.adapter.getData().get(i).select = false;
                    }
                }
                BecomeMemberActivity.this.adapter.notifyDataSetChanged();
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void getPosition(int position) {
        // -1 is treated as the first card: with position -1 the labels show "￥ " plus the first
        // plan's price and its date. mMemberData must be non-empty and the index in range, or get
        // throws.
        if (position==-1){
            mCardPosition = 0;
        }else {
            mCardPosition = position;
        }
        tv_member_price.setText("￥ " + mMemberData.get(mCardPosition).price);
        tv_member_use_bag.setText(mMemberData.get(mCardPosition).date);
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        player.release();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 支付宝支付业务
     */
    Runnable payRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on payThread. payV2 waits for the Alipay flow to end and returns a result map,
            // which is sent to mHandler because the toast and follow-up request belong on the main
            // thread; handleMessage does not check msg.what.
            PayTask alipay = new PayTask(BecomeMemberActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = 123;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Created during activity construction with no Looper argument, so it is bound to the main
     * thread's looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("hao", msg.obj + "");
            // Casting assumes every message carries the Map from payRunnable; only the result
            // status is then compared.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultInfo, "9000")) {
                Toast.makeText(BecomeMemberActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Log.e("hao", "支付成功");


                requestPaySuccess();

            } else {
                Log.e("hao", "支付失败");
            }
        }
    };
}
