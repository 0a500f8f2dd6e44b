/*
 * Logs a user in with a phone number and SMS code. The get-code button checks the number's length,
 * asks "/mobileCode" to send a code, and on a parseable reply starts a 60-second countdown that
 * blocks repeat requests through isTimerRunning. Login sends the phone and typed code to
 * "/mobileLogin". A parsed user is stored in MyApplication.mUserData and saved as JSON under
 * "user" before MainTabActivity opens and this screen finishes. onDestroy cancels any running
 * countdown.
 */
package com.example.zuizhongban.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.zuizhongban.MyApplication;
import com.example.zuizhongban.R;
import com.example.zuizhongban.bean.MsgBean;
import com.example.zuizhongban.bean.UserDetaiBean;
import com.example.zuizhongban.util.SharePreferenceUtils;
import com.example.zuizhongban.util.StringUtil;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

public class SmsLoginActivity extends AppCompatActivity {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    private TextView btnLogin;
    private CountDownTimer countDownTimer;
    /**
     * True from startCountDown until onFinish; while true, code requests are ignored.
     */
    private boolean isTimerRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        ImmersionBar.with(this).init();

        initView();
        initListener();
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        btnLogin = findViewById(R.id.btn_login);
    }

    private void initListener() {
        // 获取验证码
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard works alongside the disabled view, so a click that arrives while the
                // countdown runs sends no request.
                if (isTimerRunning) return;

                String phone = etPhone.getText().toString().trim();
                // Only the length is checked, so any 11 characters pass, digits or not.
                if (phone.length()!=11){
                    Toast.makeText(SmsLoginActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                EasyHttp.get("/mobileCode")
                        .params("mobile",phone)
                        .timeStamp(true)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                Toast.makeText(SmsLoginActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    // 验证码只发到手机上，由服务器在登录时校验
                                    MsgBean msgBean = new Gson().fromJson(s,MsgBean.class);
                                    // Any non-null parsed body counts as sent; none of its fields
                                    // are inspected.
                                    if (msgBean != null){
                                        Toast.makeText(SmsLoginActivity.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                                        startCountDown();
                                    }else {
                                        Toast.makeText(SmsLoginActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.e("http",e.toString());
                                    Toast.makeText(SmsLoginActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        });

        // 登录按钮点击
        btnLogin.setOnClickListener(v -> {
            // Login does not recheck the phone number; it sends whatever the phone field holds,
            // trimmed.
            String code = etCode.getText().toString().trim();
            if (StringUtil.isEmpty(code)){
                Toast.makeText(this,"请输入验证码",Toast.LENGTH_SHORT).show();
                return;
            }
            EasyHttp.get("/mobileLogin")
                    .params("name",etPhone.getText().toString().trim())
                    .params("code",code)
                    .timeStamp(true)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            // HTTP code 400 is reported as a wrong code, and any other error as a
                            // general login failure.
                            Toast.makeText(SmsLoginActivity.this,e.getCode()==400?"验证码不正确":"登录失败",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                // An empty body is rejected before parsing; Gson returns null for
                                // empty input, which the null check below also catches.
                                if (StringUtil.isEmpty(s)){
                                    Toast.makeText(SmsLoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                UserDetaiBean userDetaiBean = new Gson().fromJson(s,UserDetaiBean.class);
                                if (userDetaiBean==null){
                                    Toast.makeText(SmsLoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                MyApplication.mUserData=userDetaiBean;
                                // The user is kept both in memory and, as JSON, in preferences
                                // under the key "user".
                                SharePreferenceUtils.put(SmsLoginActivity.this,"user",new Gson().toJson(userDetaiBean));

                                startActivity(new Intent(SmsLoginActivity.this,MainTabActivity.class));
                                Toast.makeText(SmsLoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                                finish();
                            } catch (Exception e) {
                                Log.e("http",e.toString());
                                Toast.makeText(SmsLoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        });
    }

    private void startCountDown() {
        isTimerRunning = true;
        tvGetCode.setEnabled(false);
        tvGetCode.setTextColor(getResources().getColor(android.R.color.darker_gray));

        // Runs 60000 ms with a tick every 1000 ms. Integer division shows whole seconds, so 59500
        // ms left displays "59秒后重试".
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "秒后重试");
            }

            @Override
            public void onFinish() {
                // Restores the button's state, text and colour, so the next click can request a
                // new code.
                isTimerRunning = false;
                tvGetCode.setEnabled(true);
                tvGetCode.setText("获取验证码");
                tvGetCode.setTextColor(getResources().
                        getColor(android.R.color.holo_blue_light));
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer is null if no code was ever requested. Cancelling stops ticks from
        // touching the views after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
